package fr.brarivan.dsl.viewpoint.collab.api;

/**
 * Thrown when a repository cannot be connected to.
 */
public class RepositoryConnectionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            the reason
	 */
	public RepositoryConnectionException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            the reason
	 * @param cause
	 *            the cause
	 */
	public RepositoryConnectionException(String message, Throwable cause) {
		// The cause keeps the session, network or authentication failure in the trace.
		super(message, cause);
	}
}
