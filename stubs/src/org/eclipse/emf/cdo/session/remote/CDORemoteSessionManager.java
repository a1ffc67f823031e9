/* Stand-in for CDO's CDORemoteSessionManager (CDO is not served by any registry). */
package org.eclipse.emf.cdo.session.remote;

/** Knows the other sessions connected to the repository. */
public interface CDORemoteSessionManager {

	/** Returns the other sessions connected to the repository, asked from the server. */
	CDORemoteSession[] getRemoteSessions();
}
