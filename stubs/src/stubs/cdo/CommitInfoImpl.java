/*
 * Stand-in: a commit of the CDO client stand-in, as returned by a commit and sent to session listeners.
 */
package stubs.cdo;

import java.io.Serializable;

import org.eclipse.emf.cdo.session.CDOSessionInvalidationEvent;

/** User, time stamps and comment of a commit. */
final class CommitInfoImpl implements CDOSessionInvalidationEvent {

	private final Serializable[] commit;

	/** Wraps a commit as the server describes it: user, time stamp, comment, previous time stamp, … */
	CommitInfoImpl(Serializable[] commit) {
		this.commit = commit;
	}

	@Override
	public String getUserID() {
		return (String) commit[0];
	}

	@Override
	public long getTimeStamp() {
		return (Long) commit[1];
	}

	@Override
	public String getComment() {
		return (String) commit[2];
	}

	@Override
	public long getPreviousTimeStamp() {
		return (Long) commit[3];
	}
}
