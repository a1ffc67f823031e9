package fr.brarivan.dsl.viewpoint.collab.ui.credentials;

import fr.brarivan.dsl.viewpoint.collab.api.AuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.api.CollabCredentialsProvider;
import fr.brarivan.dsl.viewpoint.collab.api.exception.ISiriusRemoteExceptionHandler;
import fr.brarivan.dsl.viewpoint.collab.common.user.protocol.OpenIDAuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.internal.exception.ISiriusRemoteExceptionHandlerRegistry;
import fr.brarivan.dsl.viewpoint.collab.internal.session.OpenIDConnectAuthenticationManagerProvider;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import org.eclipse.net4j.util.security.IPasswordCredentials;
import org.eclipse.ui.PlatformUI;

/**
 * This credential provider is used to ask the user to be authenticated using OpenID Connect Server.
 * The credential provider does not support password save, because of this, it only provide the authentication information
 * at the first time.
 */
public class OpenIDConnectCredentialProvider implements OpenIDConnectAuthenticationManagerProvider.IOpenIDConnectAuthenticationManager {
	
	/**
	 * Both values come from the setters and must be set before getCredentials() shows the dialog.
	 */
	private RepositoryConfig repositoryConfig;

	private AuthenticationInfo credentials;

	private OpenIDAuthenticationInfo oidcInfo;
	
	@Override
	public IPasswordCredentials getCredentials() {
		// No dialog can be shown during startup or while a session opens in the UI thread. Empty
		// credentials make the authentication fail, and the handler is notified.
		if (PlatformUI.getWorkbench().isStarting()
				|| CollabCredentialsProvider.isSessionOpeningDoneCurrentlyInUIThread()) {
			// The end of workbench startup can't proceed if the dialog is
			// displayed, we throw
			// a specific credential object to force the exception of
			// authentication failure to be thrown.
			credentials = new AuthenticationInfo("", "", false);
			ISiriusRemoteExceptionHandler exceptionHandler = ISiriusRemoteExceptionHandlerRegistry.getExceptionHandler(null);
			if (exceptionHandler != null) {
				exceptionHandler.handleAuthenticationOnEclipseRestart(ISiriusRemoteExceptionHandler.AUTHENTICATION_ERROR_ON_RESTART_MESSAGE);
			}
		} else {
			// syncExec blocks this thread until the dialog closes, so credentials hold its result
			// when returned.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					OpenIDConnectAuthenticationDialog openIDConnectAuthenticationDialog = new OpenIDConnectAuthenticationDialog(
							PlatformUI.getWorkbench().getDisplay().getActiveShell(), OpenIDConnectCredentialProvider.this.oidcInfo,
							OpenIDConnectCredentialProvider.this.repositoryConfig);
					openIDConnectAuthenticationDialog.open();
					OpenIDConnectCredentialProvider.this.credentials = openIDConnectAuthenticationDialog.getResult();
				}
			});
		}
		// Never null here: either the empty info or the dialog result, which starts non-null.
		return credentials;
	}

	public boolean isInteractive() {
		return true;
	}

	public boolean notifyAuthenticationFailed(String errorMsg) {
		// Never asks for a retry, so one failed sign-in is final.
		return false;
	}
	
	/**
	 * Define the authentication information on the service provider.
	 * @param oidcInfo The OpenID Connect configuration information.
	 */
	public void setAuthenticationInfo(OpenIDAuthenticationInfo oidcInfo) {
		this.oidcInfo = oidcInfo;
	}
	
	/**
	 * Define the repository configuration
	 * @param repositoryConfig the repository configuration
	 */
	public void setRepositoryConfig(RepositoryConfig repositoryConfig) {
		this.repositoryConfig = repositoryConfig;
	}

}
