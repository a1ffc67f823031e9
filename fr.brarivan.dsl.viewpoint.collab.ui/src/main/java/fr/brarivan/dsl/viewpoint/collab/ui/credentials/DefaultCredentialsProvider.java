package fr.brarivan.dsl.viewpoint.collab.ui.credentials;

import fr.brarivan.dsl.viewpoint.collab.api.AuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.api.CollabCredentialsProvider;
import fr.brarivan.dsl.viewpoint.collab.api.exception.ISiriusRemoteExceptionHandler;
import fr.brarivan.dsl.viewpoint.collab.internal.exception.ISiriusRemoteExceptionHandlerRegistry;

import org.eclipse.jface.window.Window;
import org.eclipse.net4j.util.security.IPasswordCredentials;
import org.eclipse.ui.PlatformUI;

/**
 * Default repository credentials provider that tries to load them from the secured store.
 * 
 */
public class DefaultCredentialsProvider extends CollabCredentialsProvider {

	/**
	 * Raw answer of the user (to the user validation dialog when asking for
	 * credentials)
	 */
	protected int userAnswer = Window.OK;

	/**
	 * Credentials are looked up in order: secure storage (skipped on retry), then system
	 * properties if none are loaded yet, then the dialog.
	 */
	@Override
	public IPasswordCredentials getCredentials() {
		// init the result object (handle case of retry failed authentication)
		if (failedAndRetry || !loadCredentialsFromSecureStorage()) {
			// Try to get credential from system properties
			if (credentials == null) {
				loadCredentialsFromSystemProperties();
			}

			// The dialog returns the save flag. Storage happens only when the user answered OK.
			if (loadCredentialsFromUserValidationDialog()) {
				if (userAnswer == Window.OK) {
					storeCredentialsInSecureStorage();
				}
				failedAndRetry = false;
			}
		}

		// On cancel, an empty, unsaved AuthenticationInfo is returned, so authentication fails
		// instead of reusing the current credentials.
		if (userAnswer == Window.CANCEL) {
			// this is a cancel response, we throw a special credentials info
			return new AuthenticationInfo("", "", false); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			return credentials;
		}
	}

	/**
	 * Load the credentials provided via a dialog.
	 * 
	 * @return <code>true</code> if the resulting credentials should be saved,
	 *         <code>false</code> in other cases.
	 */
	private boolean loadCredentialsFromUserValidationDialog() {
		// No dialog can be shown during startup or while a session opens in the UI thread, so the
		// answer is forced to CANCEL.
		if (PlatformUI.getWorkbench().isStarting() || isSessionOpeningDoneCurrentlyInUIThread()) {
			// The end of workbench startup can't proceed if the dialog is
			// displayed, we throw
			// a specific credential object to force the exception of
			// authentication failure to be thrown.
			userAnswer = Window.CANCEL;
			ISiriusRemoteExceptionHandler exceptionHandler = ISiriusRemoteExceptionHandlerRegistry.getExceptionHandler(null);
			if (exceptionHandler != null) {
				exceptionHandler.handleAuthenticationOnEclipseRestart(ISiriusRemoteExceptionHandler.AUTHENTICATION_ERROR_ON_RESTART_MESSAGE);
			}

		} else {
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					UserValidationDialog userValidationDialog = new UserValidationDialog(
							credentials, PlatformUI.getWorkbench().getDisplay().getActiveShell());
					
					// After a previous cancel, failedAndRetry is cleared so the dialog shows the
					// normal prompt rather than the error.
					if (userAnswer == Window.CANCEL) {
						failedAndRetry = false;
					} else {
						userValidationDialog.setResult(credentials);
					}
					userValidationDialog.setFailedAndRetry(failedAndRetry);
					userAnswer = userValidationDialog.open();
					credentials = userValidationDialog.getResult();
				}
			});
		}

		// Reads the save flag of whichever credentials are current after the dialog or the forced
		// cancel. No credentials means nothing to save.
		return credentials != null && credentials.saveResult();
	}

	public boolean notifyAuthenticationFailed(String errorMsg) {
		// Ensure that we do not retry more than once after a failed
		// authentication
		failedAndRetry = userAnswer == Window.OK;
		return failedAndRetry;
	}

}
