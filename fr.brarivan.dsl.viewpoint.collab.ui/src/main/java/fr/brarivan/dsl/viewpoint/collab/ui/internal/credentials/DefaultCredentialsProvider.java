package fr.brarivan.dsl.viewpoint.collab.ui.internal.credentials;

import fr.brarivan.dsl.viewpoint.collab.api.AuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.api.CollabCredentialsProvider;
import fr.brarivan.dsl.viewpoint.collab.api.exception.ISiriusRemoteExceptionHandler;
import fr.brarivan.dsl.viewpoint.collab.internal.exception.ISiriusRemoteExceptionHandlerRegistry;
import fr.brarivan.dsl.viewpoint.collab.ui.credentials.UserValidationDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.net4j.util.security.IPasswordCredentials;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides user credentials via a UI. If no credentials were saved earlier, this
 * provider will first open a Dialog requesting the user to input its username and password.
 */
public class DefaultCredentialsProvider extends CollabCredentialsProvider {
	
	/**
	 * Result of the last login dialog; Window.CANCEL is also set directly when no dialog could be shown, and
	 * getCredentials then returns empty credentials.
	 */
	protected int userAnswer = 0;

	@Override
	public IPasswordCredentials getCredentials() {
		// The dialog is skipped only when no retry is pending and secure storage yielded
		// credentials.
		if (failedAndRetry || !loadCredentialsFromSecureStorage()) {
			// System properties only prefill the dialog when nothing was loaded yet.
			if (credentials == null) {
				loadCredentialsFromSystemProperties();
			}
			if (loadCredentialsFromUserValidationDialog()) {
				if (userAnswer == Window.OK) {
					storeCredentialsInSecureStorage();
				}
				failedAndRetry = false;
			}
		}
		
		// A Window.CANCEL answer yields empty, unsaved credentials instead of the current ones.
		if (userAnswer == Window.CANCEL) {
			return new AuthenticationInfo("", "", false);
		}
		return credentials;
	}

	/**
	 * Opens a Dialog asking for {@link #getCredentials() credentials} on the UI thread and returns
	 * whether they were properly retrieved or cancelled.
	 * 
	 * @return <code>true</code> if they were properly retrieved, <code>false</code> otherwise
	 */
	private boolean loadCredentialsFromUserValidationDialog() {
		if (!PlatformUI.getWorkbench().isStarting() && !isSessionOpeningDoneCurrentlyInUIThread()) {
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					UserValidationDialog loginDialog = new UserValidationDialog(credentials,
							PlatformUI.getWorkbench().getDisplay().getActiveShell());
					// After a Window.CANCEL answer the dialog does not open in retry mode and is not prefilled
					// with the previous result.
					if (userAnswer == Window.CANCEL) {
						failedAndRetry = false;
					} else {
						loginDialog.setResult(credentials);
					}
					loginDialog.setFailedAndRetry(failedAndRetry);
					userAnswer = loginDialog.open();
					credentials = loginDialog.getResult();
				}
			});
		} else {
			// No dialog can open during workbench startup or from the UI thread opening the
			// session, so the answer is forced to Window.CANCEL and the exception handler reports it.
			userAnswer = Window.CANCEL;
			ISiriusRemoteExceptionHandler exceptionHandler = ISiriusRemoteExceptionHandlerRegistry
					.getExceptionHandler(null);
			if (exceptionHandler != null) {
				exceptionHandler
						.handleAuthenticationOnEclipseRestart(ISiriusRemoteExceptionHandler.AUTHENTICATION_ERROR_ON_RESTART_MESSAGE);
			}
		}
		return credentials.saveResult();
	}

	@Override
	public boolean notifyAuthenticationFailed(String message) {
		// A retry is requested only if the user confirmed the last dialog; a cancelled or
		// impossible dialog stops the retries.
		failedAndRetry = (userAnswer == Window.OK);
		return failedAndRetry;
	}

}
