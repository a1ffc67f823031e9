/* Stand-in for Net4j's IPasswordCredentials (not served by any registry). */
package org.eclipse.net4j.util.security;

/** A user ID and its password. */
public interface IPasswordCredentials {

	/** Returns the user ID. */
	String getUserID();

	/** Returns the password. */
	char[] getPassword();
}
