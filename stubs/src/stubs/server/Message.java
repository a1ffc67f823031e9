/*
 * Stand-in: the message of the repository server stand-in's protocol (Java serialization over a TCP
 * socket). Used by the server and by the CDO client stand-in; it holds only JDK types.
 */
package stubs.server;

import java.io.Serializable;

/** A request, its answer, or a notification pushed by the server (id 0). */
public final class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Error kind: the repository does not exist. */
	public static final String UNKNOWN_REPOSITORY = "UNKNOWN_REPOSITORY"; //$NON-NLS-1$

	/** Error kind: the user or password was refused. */
	public static final String NOT_AUTHENTICATED = "NOT_AUTHENTICATED"; //$NON-NLS-1$

	/** Error kind: a commit touches a resource that another session committed since it was read. */
	public static final String CONFLICT = "CONFLICT"; //$NON-NLS-1$

	/** Error kind: the request cannot be done in the repository's state. */
	public static final String REFUSED = "REFUSED"; //$NON-NLS-1$

	/** The request ID; 0 for a notification. */
	public final long id;

	/** The operation (requests and notifications). */
	public final String op;

	/** The arguments of the request, or the contents of the notification. */
	public final Serializable[] args;

	/** The result of an answer. */
	public final Serializable result;

	/** The error kind of an answer that failed, else null. */
	public final String errorKind;

	/** The error message of an answer that failed. */
	public final String error;

	private Message(long id, String op, Serializable[] args, Serializable result, String errorKind, String error) {
		this.id = id;
		this.op = op;
		this.args = args;
		this.result = result;
		this.errorKind = errorKind;
		this.error = error;
	}

	/** Creates a request (or, with id 0, a notification). */
	public static Message request(long id, String op, Serializable... args) {
		return new Message(id, op, args, null, null, null);
	}

	/** Creates the answer to a request. */
	public static Message answer(Message request, Serializable result) {
		return new Message(request.id, request.op, null, result, null, null);
	}

	/** Creates the failed answer to a request. */
	public static Message failure(Message request, String errorKind, String error) {
		return new Message(request.id, request.op, null, null, errorKind, error);
	}

	/** Error kind: a commit changes objects that another session has locked, or a lock is held by another session. */
	public static final String LOCKED = "LOCKED"; //$NON-NLS-1$
}
