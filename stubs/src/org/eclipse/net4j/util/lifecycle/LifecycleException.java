/* Stand-in for Net4j's LifecycleException (Net4j is not served by any registry). */
package org.eclipse.net4j.util.lifecycle;

/** Thrown when an element is used in a life cycle state that does not allow it. */
public class LifecycleException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Creates the exception. */
	public LifecycleException(String message) {
		super(message);
	}
}
