package fr.brarivan.dsl.viewpoint.collab.api;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.sirius.business.api.session.Session;

/**
 * The connection to one repository: its CDO session, and one transaction for each Sirius session
 * that works on it.
 */
public class CDORepositoryManager {

	private final RepositoryConfig repositoryConfig;

	private final Map<Session, CDOTransaction> transactions = new ConcurrentHashMap<>();

	private CDOSession cdoSession;

	/**
	 * Constructor.
	 * 
	 * @param repositoryConfig
	 *            the repository
	 */
	public CDORepositoryManager(RepositoryConfig repositoryConfig) {
		this.repositoryConfig = repositoryConfig;
	}

	/**
	 * Returns the repository.
	 * 
	 * @return the repository configuration
	 */
	public RepositoryConfig getRepositoryConfiguration() {
		return repositoryConfig;
	}

	/**
	 * Returns the open CDO session of this repository.
	 * 
	 * @return the session
	 * @throws RepositoryConnectionException
	 *             when the repository is not connected
	 */
	public CDOSession getCurrentCDOSession() throws RepositoryConnectionException {
		if (cdoSession == null || cdoSession.isClosed()) {
			throw new RepositoryConnectionException("Not connected to repository " + repositoryConfig.getRepositoryName()); //$NON-NLS-1$
		}
		return cdoSession;
	}

	/**
	 * Returns the transaction of the Sirius session, opened on first use.
	 * 
	 * @param session
	 *            the Sirius session
	 * @return the transaction
	 * @throws RepositoryConnectionException
	 *             when the repository is not connected
	 */
	public CDOTransaction getOrCreateTransaction(Session session) throws RepositoryConnectionException {
		CDOTransaction transaction = transactions.get(session);
		if (transaction == null || transaction.isClosed()) {
			transaction = getCurrentCDOSession().openTransaction();
			transactions.put(session, transaction);
		}
		return transaction;
	}
}
