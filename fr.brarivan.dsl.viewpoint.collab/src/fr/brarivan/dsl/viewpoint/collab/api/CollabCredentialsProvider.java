package fr.brarivan.dsl.viewpoint.collab.api;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Base of the providers of user and password: the credentials come from the Eclipse secure
 * storage, from the system properties {@value #USER_PROPERTY} and {@value #PASSWORD_PROPERTY}, or
 * from the user.
 */
public abstract class CollabCredentialsProvider implements CDOAuthenticationManager {

	/** System property that gives the user ID. */
	public static final String USER_PROPERTY = "viewpoint.collab.user"; //$NON-NLS-1$

	/** System property that gives the password. */
	public static final String PASSWORD_PROPERTY = "viewpoint.collab.password"; //$NON-NLS-1$

	/**
	 * One node for every repository, so the stored credentials serve them all.
	 */
	private static final String SECURE_STORAGE_NODE = "fr.brarivan.dsl.viewpoint.collab"; //$NON-NLS-1$

	private static final String USER_KEY = "user"; //$NON-NLS-1$

	private static final String PASSWORD_KEY = "password"; //$NON-NLS-1$

	/** Whether a session opening is running in the UI thread, where no dialog may be opened. */
	private static volatile boolean sessionOpeningInUIThread;

	/** The current credentials. */
	protected AuthenticationInfo credentials;

	/** Whether the last authentication failed and is retried. */
	protected boolean failedAndRetry;

	@Override
	public boolean isInteractive() {
		return true;
	}

	/**
	 * Tells whether a session is being opened from the UI thread, in which case no dialog can be
	 * shown.
	 * 
	 * @return true during such an opening
	 */
	public static boolean isSessionOpeningDoneCurrentlyInUIThread() {
		return sessionOpeningInUIThread;
	}

	/**
	 * Marks the start and end of a session opening from the UI thread.
	 * 
	 * @param inUIThread
	 *            true at the start, false at the end
	 */
	public static void setSessionOpeningDoneCurrentlyInUIThread(boolean inUIThread) {
		sessionOpeningInUIThread = inUIThread;
	}

	/**
	 * Loads the credentials stored in the secure storage.
	 * 
	 * @return true when credentials were found
	 */
	protected boolean loadCredentialsFromSecureStorage() {
		try {
			ISecurePreferences node = SecurePreferencesFactory.getDefault().node(SECURE_STORAGE_NODE);
			String user = node.get(USER_KEY, null);
			if (user != null) {
				// With a stored user but no password, the password is empty; credentials from
				// storage pass true, those from system properties false.
				credentials = new AuthenticationInfo(user, node.get(PASSWORD_KEY, ""), true); //$NON-NLS-1$
				return true;
			}
		} catch (StorageException | IllegalStateException e) {
			// Failures are only logged, and the method answers false.
			CDOSiriusActivator.getDefault().log(IStatus.WARNING, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Loads the credentials given by the system properties, if any.
	 */
	protected void loadCredentialsFromSystemProperties() {
		String user = System.getProperty(USER_PROPERTY);
		if (user != null) {
			// Overwrites any credentials loaded before.
			credentials = new AuthenticationInfo(user, System.getProperty(PASSWORD_PROPERTY, ""), false); //$NON-NLS-1$
		}
	}

	/**
	 * Stores the current credentials in the secure storage when they are to be saved, and removes
	 * the stored ones otherwise.
	 */
	protected void storeCredentialsInSecureStorage() {
		try {
			ISecurePreferences node = SecurePreferencesFactory.getDefault().node(SECURE_STORAGE_NODE);
			if (credentials != null && credentials.saveResult()) {
				// The user ID is stored unencrypted and the password encrypted.
				node.put(USER_KEY, credentials.getUserID(), false);
				node.put(PASSWORD_KEY, new String(credentials.getPassword()), true);
			} else {
				// Removes both user and password, also when there are no credentials.
				node.removeNode();
			}
			// Writes the changes to the storage; without it they may be lost when the platform
			// stops.
			node.flush();
		} catch (StorageException | java.io.IOException | IllegalStateException e) {
			CDOSiriusActivator.getDefault().log(IStatus.WARNING, e.getMessage(), e);
		}
	}
}
