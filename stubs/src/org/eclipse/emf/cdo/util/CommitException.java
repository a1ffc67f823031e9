/* Stand-in for CDO's CommitException (CDO is not served by any registry). */
package org.eclipse.emf.cdo.util;

/** Thrown when a commit is refused, for instance on a conflict. */
public class CommitException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Creates the exception with its message. */
	public CommitException(String message) {
		super(message);
	}
}
