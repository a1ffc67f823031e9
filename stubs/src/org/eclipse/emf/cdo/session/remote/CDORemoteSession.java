/* Stand-in for CDO's CDORemoteSession (CDO is not served by any registry). */
package org.eclipse.emf.cdo.session.remote;

/** Another session connected to the same repository. */
public interface CDORemoteSession {

	/** Returns the session ID. */
	int getSessionID();

	/** Returns the user of the session. */
	String getUserID();
}
