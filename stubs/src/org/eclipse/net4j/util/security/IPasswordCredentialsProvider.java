/* Stand-in for Net4j's IPasswordCredentialsProvider (not served by any registry). */
package org.eclipse.net4j.util.security;

/** Gives the credentials with which a session authenticates. */
public interface IPasswordCredentialsProvider {

	/** Returns whether getCredentials may ask the user. */
	boolean isInteractive();

	/** Returns the credentials to authenticate with. */
	IPasswordCredentials getCredentials();
}
