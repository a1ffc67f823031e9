/* Stand-in for CDO's CDOException (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.util;

/** A problem reported by CDO. */
public class CDOException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Creates the exception with its message. */
	public CDOException(String message) {
		super(message);
	}

	/** Creates the exception with its message and cause. */
	public CDOException(String message, Throwable cause) {
		super(message, cause);
	}
}
