/* Stand-in for CDO's CDOSession (CDO is not served by any registry). */
package org.eclipse.emf.cdo.session;

import org.eclipse.emf.cdo.transaction.CDOTransaction;

/** A connection of one user to one repository. */
public interface CDOSession {

	/** Returns the ID of the connected user. */
	String getUserID();

	/** Opens a transaction. */
	CDOTransaction openTransaction();

	/** Tells whether the session is closed. */
	boolean isClosed();

	/** Closes the session. */
	void close();
}
