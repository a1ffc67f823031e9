package fr.brarivan.dsl.viewpoint.collab.api.remotesession;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSession;
import org.eclipse.sirius.viewpoint.DAnalysis;

/**
 * A Sirius session whose analysis lives in a repository.
 */
public interface CollaborativeSession extends DAnalysisSession {

	/**
	 * Returns the manager of the session's repository.
	 * 
	 * @return the repository manager
	 * @throws RepositoryConnectionException
	 *             when the repository cannot be reached
	 */
	CDORepositoryManager getRepositoryManager() throws RepositoryConnectionException;

	/**
	 * Connects the session to the repository of the configuration.
	 * 
	 * @param repositoryConfig
	 *            the repository configuration
	 * @throws RepositoryConnectionException
	 *             when the repository cannot be reached
	 */
	void connect(RepositoryConfig repositoryConfig) throws RepositoryConnectionException;

	/**
	 * Adds the remote representations set at the repository path to the session.
	 * 
	 * @param remoteAirdPath
	 *            the repository path of the remote aird
	 * @return the analysis of the remote representations set
	 * @throws RepositoryConnectionException
	 *             when the repository cannot be reached
	 */
	DAnalysis addRemoteRepresentationsSet(String remoteAirdPath) throws RepositoryConnectionException;
}
