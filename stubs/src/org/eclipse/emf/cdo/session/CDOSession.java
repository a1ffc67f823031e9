/* Stand-in for CDO's CDOSession (CDO is not served by any registry). */
package org.eclipse.emf.cdo.session;

import org.eclipse.emf.cdo.common.commit.CDOCommitInfoManager;
import org.eclipse.emf.cdo.session.remote.CDORemoteSessionManager;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.net4j.util.event.IListener;

/** A connection of one user to one repository. */
public interface CDOSession {

	/** Returns the session ID given by the repository. */
	int getSessionID();

	/** Returns the ID of the connected user. */
	String getUserID();

	/** Returns the name of the repository. */
	String getRepositoryName();

	/** Opens a transaction. */
	CDOTransaction openTransaction();

	/** Opens a transaction whose resources live in the given resource set. */
	CDOTransaction openTransaction(ResourceSet resourceSet);

	/** Returns the open views and transactions. */
	CDOView[] getViews();

	/** Returns the time stamp of the last commit the session knows of. */
	long getLastUpdateTime();

	/** Adds a listener of the session's invalidation events. */
	void addListener(IListener listener);

	/** Removes a listener added before. */
	void removeListener(IListener listener);

	/** Returns the manager of the other sessions of the repository. */
	CDORemoteSessionManager getRemoteSessionManager();

	/** Tells whether the session is closed. */
	boolean isClosed();

	/** Closes the session and its views. */
	void close();

	/** Returns the packages the session reads and writes models with. */
	EPackage.Registry getPackageRegistry();

	/** Returns the reader of the repository's commit history. */
	CDOCommitInfoManager getCommitInfoManager();
}
