/* Stand-in for Net4j's PasswordCredentialsProvider (not served by any registry). */
package org.eclipse.net4j.util.security;

/** Gives the same user ID and password each time, without asking anyone. */
public class PasswordCredentialsProvider implements IPasswordCredentialsProvider {

	private final String userID;

	private final String password;

	/** Creates the provider of the user ID and its password. */
	public PasswordCredentialsProvider(String userID, String password) {
		this.userID = userID;
		this.password = password;
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public IPasswordCredentials getCredentials() {
		return new IPasswordCredentials() {
			@Override
			public String getUserID() {
				return userID;
			}

			@Override
			public char[] getPassword() {
				return password.toCharArray();
			}
		};
	}
}
