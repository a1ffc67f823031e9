package fr.brarivan.dsl.viewpoint.collab.api.remotesession;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;

import org.eclipse.sirius.business.api.session.Session;

/**
 * A Sirius session whose analysis lives in a repository.
 */
public interface CollaborativeSession extends Session {

	/**
	 * Returns the manager of the session's repository.
	 * 
	 * @return the repository manager
	 * @throws RepositoryConnectionException
	 *             when the repository cannot be reached
	 */
	CDORepositoryManager getRepositoryManager() throws RepositoryConnectionException;
}
