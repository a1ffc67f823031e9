/*
 * Obtains OpenID Connect credentials for a repository by prompting the user on the workbench
 * display thread. The caller first supplies the authentication info and the repository config
 * through the two setters. getCredentials then reads them, chooses either the legacy implicit
 * dialog or the PKCE code flow, and stores the outcome in a shared field that it returns. While
 * the workbench is starting, or when the session is being opened on the UI thread, no prompt is
 * shown: empty credentials are returned after the registered exception handler is notified.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.credentials.oidc;

import fr.brarivan.dsl.viewpoint.collab.api.AuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.api.CollabCredentialsProvider;
import fr.brarivan.dsl.viewpoint.collab.api.exception.ISiriusRemoteExceptionHandler;
import fr.brarivan.dsl.viewpoint.collab.common.user.protocol.OpenIDAuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.internal.exception.ISiriusRemoteExceptionHandlerRegistry;
import fr.brarivan.dsl.viewpoint.collab.internal.session.OpenIDConnectAuthenticationManagerProvider;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.credentials.oidc.implicit.OpenIDConnectAuthenticationDialog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.net4j.util.security.IPasswordCredentials;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides user credentials via a UI.
 * 
 */
public class OpenIDConnectCredentialProvider
		implements OpenIDConnectAuthenticationManagerProvider.IOpenIDConnectAuthenticationManager {

	private RepositoryConfig repositoryConfig;

	/**
	 * Written on the display thread inside syncExec and read after it returns; if neither flow
	 * matches, the value from an earlier call is returned unchanged.
	 */
	private AuthenticationInfo credentials;

	/**
	 * Must be set before getCredentials, which dereferences it inside the UI runnable without a
	 * null check.
	 */
	private OpenIDAuthenticationInfo oidcInfo;

	@Override
	public IPasswordCredentials getCredentials() {
		// The user is prompted only when both conditions hold; otherwise the else branch supplies
		// empty credentials.
		if (!PlatformUI.getWorkbench().isStarting() && !CollabCredentialsProvider.isSessionOpeningDoneCurrentlyInUIThread()) {
			// syncExec blocks the calling thread until the runnable finishes, so credentials is
			// assigned before the return reads it.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					if (oidcInfo.isLegacyImplicitFlow()) {
						OpenIDConnectAuthenticationDialog dialog = new OpenIDConnectAuthenticationDialog(
								PlatformUI.getWorkbench().getDisplay().getActiveShell(),
								(OpenIDAuthenticationInfo.LegacyImplicitFlow) oidcInfo.getConfig().get(), repositoryConfig);
						dialog.open();
						credentials = dialog.getResult();
					} else if (oidcInfo.isAuthenticationFlowWithPKCE()) {
						try {
							// A one-element array lets the anonymous runnable hand back its
							// result, because it cannot assign a local variable.
							final AuthenticationInfo[] result = new AuthenticationInfo[1];
							// Cancellation, interruption and wrapped failures thrown by
							// busyCursorWhile are handled by the catch below.
							PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
								@Override
								public void run(IProgressMonitor monitor)
										throws InvocationTargetException, InterruptedException {
									try {
										result[0] = CDOSiriusUIActivator.getDefault().getOpenIDConnectCodeFlowSupport()
												.getCredentials((OpenIDAuthenticationInfo.AuthenticationCodeFlowWithPKCE) oidcInfo.getConfig().get(),
														repositoryConfig, monitor);
									} catch (IOException e) {
										// An IOException is only logged and leaves result[0] null,
										// so null credentials are returned.
										CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getMessage(),
												e.getCause());
									}
								}

							});
							credentials = result[0];
						} catch (OperationCanceledException | InterruptedException | InvocationTargetException e) {
							CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getMessage(), e.getCause());
							// Any failure falls back to the same empty credentials that are used
							// when prompting is skipped.
							credentials = new AuthenticationInfo("", "", false);
						}
					}
				}
			});
		} else {
			credentials = new AuthenticationInfo("", "", false);
			ISiriusRemoteExceptionHandler exceptionHandler = ISiriusRemoteExceptionHandlerRegistry
					.getExceptionHandler(null);
			// When no handler is registered, the empty credentials are returned without any
			// notification.
			if (exceptionHandler != null) {
				exceptionHandler
						.handleAuthenticationOnEclipseRestart(
								ISiriusRemoteExceptionHandler.AUTHENTICATION_ERROR_ON_RESTART_MESSAGE);
			}
		}
		return credentials;

	}

	@Override
	public boolean isInteractive() {
		return true;
	}

	@Override
	public boolean notifyAuthenticationFailed(String message) {
		// Returns false for every message and takes no other action.
		return false;
	}

	@Override
	public void setAuthenticationInfo(OpenIDAuthenticationInfo oidcInfo) {
		this.oidcInfo = oidcInfo;
	}

	@Override
	public void setRepositoryConfig(RepositoryConfig repositoryConfig) {
		this.repositoryConfig = repositoryConfig;
	}

}
