/* Stand-in for Net4j's WrappedException (Net4j is not served by any registry). */
package org.eclipse.net4j.util;

/** An unchecked exception that carries a checked one. */
public class WrappedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Wraps the cause. */
	public WrappedException(Throwable cause) {
		super(cause);
	}
}
