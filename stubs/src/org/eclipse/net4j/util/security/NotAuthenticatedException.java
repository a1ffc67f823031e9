/* Stand-in for Net4j's NotAuthenticatedException (not served by any registry). */
package org.eclipse.net4j.util.security;

/** Thrown when the repository refuses the credentials. */
public class NotAuthenticatedException extends SecurityException {

	private static final long serialVersionUID = 1L;

	/** Creates the exception with its message. */
	public NotAuthenticatedException(String message) {
		super(message);
	}
}
