package fr.brarivan.dsl.viewpoint.collab.api;

import fr.brarivan.dsl.viewpoint.collab.api.exception.ISiriusRemoteExceptionHandler;
import fr.brarivan.dsl.viewpoint.collab.common.user.protocol.OpenIDAuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.internal.exception.ISiriusRemoteExceptionHandlerRegistry;
import fr.brarivan.dsl.viewpoint.collab.internal.session.OpenIDConnectAuthenticationManagerProvider;
import fr.brarivan.dsl.viewpoint.collab.internal.session.OpenIDConnectAuthenticationManagerProvider.IOpenIDConnectAuthenticationManager;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.ConnectionType;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.cdo.net4j.CDONet4jSessionConfiguration;
import org.eclipse.emf.cdo.net4j.CDONet4jUtil;
import org.eclipse.emf.cdo.common.util.CDOException;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.net4j.tcp.TCPUtil;
import org.eclipse.net4j.util.event.IEvent;
import org.eclipse.net4j.util.event.IListener;
import org.eclipse.net4j.util.lifecycle.ILifecycleEvent;
import org.eclipse.net4j.util.security.NotAuthenticatedException;
import org.eclipse.sirius.business.api.session.Session;

import stubs.cdo.RepositoryAuthentication;

/**
 * The connection to one repository: its CDO session, opened on first use with the credentials of
 * the registered authentication manager (the OpenID Connect one when the repository asks for it), and one transaction for each Sirius session that works on
 * it.
 */
public class CDORepositoryManager {

	private final RepositoryConfig repositoryConfig;

	/**
	 * The key is null for the transaction opened without a Sirius session; HashMap allows it.
	 */
	private final Map<Session, CDOTransaction> transactions = new HashMap<>();

	/**
	 * An entry is removed together with its transaction in closeTransaction.
	 */
	private final Map<CDOTransaction, Map<String, Object>> transactionOptions = new HashMap<>();

	/**
	 * Only read or replaced under this object's lock; replaced once it is closed.
	 */
	private CDOSession cdoSession;

	private String id;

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
	 * Returns the description of the connector to a repository, as used in CDO URIs.
	 * 
	 * @param connectionType
	 *            the connection type
	 * @param hostLocation
	 *            "host:port"
	 * @return the connector description
	 */
	public static String getConnectorDescription(ConnectionType connectionType, String hostLocation) {
		return hostLocation;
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
	 * Returns the identifier given to this manager, such as the URI of the session resource it
	 * serves.
	 * 
	 * @return the identifier, or null
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the identifier of this manager.
	 * 
	 * @param id
	 *            the identifier
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the CDO session of this repository, opened when there is none or it was closed. A
	 * refused authentication is retried once when the authentication manager asks for it.
	 * 
	 * @return the session
	 * @throws IllegalArgumentException
	 *             when the host location is not "host:port"
	 * @throws org.eclipse.emf.cdo.common.util.CDOException
	 *             when the server cannot be reached or has no such repository
	 * @throws SecurityException
	 *             when the credentials are refused
	 */
	public synchronized CDOSession getCurrentCDOSession() {
		// The authentication manager is looked up only when a session must be opened.
		if (cdoSession == null || cdoSession.isClosed()) {
			// Looked up once, so that the retry uses the same manager that was told of the
			// refusal.
			CDOAuthenticationManager authenticationManager = getAuthenticationManager();
			boolean retried = false;
			// Runs at most twice: the first attempt, then one retry after a refused
			// authentication; any other exception leaves the loop.
			while (cdoSession == null || cdoSession.isClosed()) {
				CDONet4jSessionConfiguration configuration = CDONet4jUtil.createNet4jSessionConfiguration();
				configuration.setConnector(TCPUtil.getConnector(repositoryConfig.getHostLocation()));
				configuration.setRepositoryName(repositoryConfig.getRepositoryName());
				configuration.setCredentialsProvider(authenticationManager);
				try {
					cdoSession = configuration.openNet4jSession();
					// The listener holds this very session, so after a reopening the old session's
					// deactivation is ignored.
					cdoSession.addListener(new ServerLossListener(cdoSession));
				} catch (NotAuthenticatedException e) {
					// The manager hears of every refusal; the credentials are asked for once more
					// at most.
					if (authenticationManager == null || !authenticationManager.notifyAuthenticationFailed(e.getMessage())
							|| retried) {
						// Rethrown when there is no manager, when it declines to retry, or on the
						// second refusal.
						throw e;
					}
					retried = true;
				}
			}
		}
		return cdoSession;
	}

	/**
	 * Tells whether the given CDO session is the open session of this manager.
	 * 
	 * @param session
	 *            a CDO session
	 * @return true when it is
	 */
	public synchronized boolean isCurrentCDOSession(CDOSession session) {
		// Compared by identity; a null argument never matches.
		return cdoSession != null && cdoSession == session;
	}

	/**
	 * Returns the transaction of the Sirius session, opened on first use.
	 * 
	 * @param session
	 *            the Sirius session, may be null
	 * @return the transaction
	 */
	public CDOTransaction getOrCreateTransaction(Session session) {
		return getOrCreateTransaction(session, Collections.emptyMap());
	}

	/**
	 * Returns the transaction of the Sirius session, opened on first use with the given options.
	 * 
	 * @param session
	 *            the Sirius session, may be null
	 * @param options
	 *            the options of a new transaction
	 * @return the transaction
	 */
	public synchronized CDOTransaction getOrCreateTransaction(Session session, Map<String, Object> options) {
		CDOTransaction transaction = transactions.get(session);
		// A closed transaction is replaced, and the new one keeps the options passed in this call.
		if (transaction == null || transaction.isClosed()) {
			// A session's transaction works in the session's resource set, so that the session sees
			// the repository's resources.
			try {
				// Without a Sirius session the transaction gets a resource set of its own.
				transaction = session == null ? getCurrentCDOSession().openTransaction()
						: getCurrentCDOSession().openTransaction(session.getTransactionalEditingDomain().getResourceSet());
			} catch (CDOException e) {
				throw new RepositoryConnectionException(e.getMessage(), e);
			}
			transactions.put(session, transaction);
			transactionOptions.put(transaction, options);
		}
		return transaction;
	}

	/**
	 * Returns the options a transaction of this manager was opened with.
	 * 
	 * @param transaction
	 *            the transaction
	 * @return the options, empty when none
	 */
	public synchronized Map<String, Object> getTransactionOptions(CDOTransaction transaction) {
		return transactionOptions.getOrDefault(transaction, Collections.emptyMap());
	}

	/**
	 * Closes a transaction of this manager.
	 * 
	 * @param transaction
	 *            the transaction
	 */
	public synchronized void closeTransaction(CDOTransaction transaction) {
		// Drops the session's entry, so the next getOrCreateTransaction for it opens a new
		// transaction.
		transactions.values().remove(transaction);
		transactionOptions.remove(transaction);
		if (!transaction.isClosed()) {
			transaction.close();
		}
	}

	/**
	 * Closes all the transactions of this manager.
	 */
	public synchronized void closeAllActiveTransactions() {
		// A copy, because closeTransaction removes entries from the map being iterated.
		for (CDOTransaction transaction : Set.copyOf(transactions.values())) {
			closeTransaction(transaction);
		}
	}

	/**
	 * Returns the users connected to the repository, this one first, separated by commas.
	 * 
	 * @return the connected users
	 */
	public String getConnectedUsers() {
		// Opens the CDO session if none is open.
		CDOSession session = getCurrentCDOSession();
		Set<String> users = new LinkedHashSet<>();
		// The own user comes first; a user connected from several sessions is listed once.
		users.add(session.getUserID());
		for (CDORemoteSession remoteSession : session.getRemoteSessionManager().getRemoteSessions()) {
			users.add(remoteSession.getUserID());
		}
		return String.join(", ", users); //$NON-NLS-1$
	}

	/**
	 * Asks the repository how its users sign in: with OpenID Connect, the manager set in
	 * {@link OpenIDConnectAuthenticationManagerProvider} is given the repository's flow; else the
	 * manager registered for the repository is used.
	 */
	private CDOAuthenticationManager getAuthenticationManager() {
		// The repository is asked over its connector on each session opening.
		OpenIDAuthenticationInfo oidcInfo = OpenIDAuthenticationInfo.fromAuthenticationConfig(RepositoryAuthentication
				.getAuthenticationConfig(TCPUtil.getConnector(repositoryConfig.getHostLocation()), repositoryConfig.getRepositoryName()));
		IOpenIDConnectAuthenticationManager oidcManager = OpenIDConnectAuthenticationManagerProvider.getAuthenticationManager();
		// Both are needed: without a registered OpenID Connect manager, the manager registered for
		// the repository is used.
		if (oidcInfo != null && oidcManager != null) {
			oidcManager.setAuthenticationInfo(oidcInfo);
			oidcManager.setRepositoryConfig(repositoryConfig);
			return oidcManager;
		}
		return CDOAuthenticationManagerRegistry.getAuthenticationManager(repositoryConfig);
	}

	/**
	 * Hands the loss of the connection of this manager's CDO session to the remote exception handler.
	 */
	private final class ServerLossListener implements IListener {

		private final CDOSession listenedSession;

		ServerLossListener(CDOSession listenedSession) {
			this.listenedSession = listenedSession;
		}

		@Override
		public void notifyEvent(IEvent event) {
			// Only the deactivation of the current session counts, and only while a Sirius session
			// is open on this manager.
			if (event instanceof ILifecycleEvent && ((ILifecycleEvent) event).getKind() == ILifecycleEvent.Kind.DEACTIVATED
					&& isCurrentCDOSession(listenedSession) && hasOpenSession()) {
				ISiriusRemoteExceptionHandler handler = ISiriusRemoteExceptionHandlerRegistry.getExceptionHandler(getId());
				if (handler != null) {
					handler.handleRemoteServerDeactivation(CDORepositoryManager.this);
				}
			}
		}
	}

	/** Tells whether an open Sirius session works with a transaction of this manager. */
	private synchronized boolean hasOpenSession() {
		// The null key of a transaction without a Sirius session never counts.
		return transactions.keySet().stream().anyMatch(session -> session != null && session.isOpen());
	}
}
