/* Stand-in for CDO's NoPermissionException (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.security;

/** Thrown when the user has no permission for what is asked of the repository. */
public class NoPermissionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Creates the exception with its message. */
	public NoPermissionException(String message) {
		super(message);
	}
}
