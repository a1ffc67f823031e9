package fr.brarivan.dsl.viewpoint.collab.api.remotesession;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSession;
import org.eclipse.sirius.viewpoint.DAnalysis;

/**
 * A Sirius session that can be connected to a repository: its representation sets and models may
 * live there, and saving it can commit them.
 */
public interface CollaborativeSession extends DAnalysisSession {

	/**
	 * Returns the manager of the repository the session is connected to.
	 * 
	 * @return the manager, or null when the session is not connected
	 * @throws RepositoryConnectionException
	 *             if the repository cannot be reached
	 */
	CDORepositoryManager getRepositoryManager() throws RepositoryConnectionException;

	/**
	 * Connects the session to a repository: the repository's resources then load in the session.
	 * 
	 * @param repositoryConfig
	 *            the repository
	 * @throws RepositoryConnectionException
	 *             if the repository cannot be reached
	 */
	void connect(RepositoryConfig repositoryConfig) throws RepositoryConnectionException;

	/**
	 * Adds to the session the representation set stored in the repository at the given path,
	 * creating it there if it does not exist yet.
	 * 
	 * @param path
	 *            the path of the remote representations file
	 * @return the remote representation set
	 * @throws RepositoryConnectionException
	 *             if the session is not connected
	 */
	DAnalysis addRemoteRepresentationsSet(String path) throws RepositoryConnectionException;

	/**
	 * Tells whether the next save commits the changes to the repository; the saves after it commit as
	 * the preference {@code PREF_BY_DEFAULT_COMMIT_ON_SAVE} says.
	 * 
	 * @param commitOnSave
	 *            true to commit on save
	 */
	void setCommitOnSave(boolean commitOnSave);

	/**
	 * Returns whether the next save commits the changes to the repository.
	 * 
	 * @return true when the next save commits
	 */
	boolean isCommitOnSave();
}
