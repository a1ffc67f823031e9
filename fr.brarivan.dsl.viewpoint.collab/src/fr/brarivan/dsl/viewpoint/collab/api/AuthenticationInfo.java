package fr.brarivan.dsl.viewpoint.collab.api;

import org.eclipse.net4j.util.security.IPasswordCredentials;

/**
 * The credentials a user gave, and whether to remember them.
 */
public class AuthenticationInfo implements IPasswordCredentials {

	private final String userID;

	private final String password;

	private final boolean saveResult;

	/**
	 * Constructor.
	 * 
	 * @param userID
	 *            the user ID
	 * @param password
	 *            the password (or token)
	 * @param saveResult
	 *            whether to store the credentials
	 */
	public AuthenticationInfo(String userID, String password, boolean saveResult) {
		this.userID = userID;
		this.password = password;
		this.saveResult = saveResult;
	}

	@Override
	public String getUserID() {
		return userID;
	}

	@Override
	public char[] getPassword() {
		// A null password gives an empty array. Each call returns a new array, so the caller may
		// clear it.
		return password == null ? new char[0] : password.toCharArray();
	}

	/**
	 * Tells whether the credentials are to be stored.
	 * 
	 * @return true to store them
	 */
	public boolean saveResult() {
		return saveResult;
	}
}
