/*
 * Stand-in: a session of the CDO client stand-in on the repository server stand-in.
 */
package stubs.cdo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.cdo.net4j.CDONet4jSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSessionManager;
import org.eclipse.emf.cdo.transaction.CDOTransaction;

/** A session: one connection, one user, one repository, and the transactions opened on it. */
public final class SessionImpl implements CDONet4jSession, CDORemoteSessionManager {

	private final ClientConnection connection;

	private final int sessionID;

	private final String userID;

	private final String repositoryName;

	private final List<TransactionImpl> transactions = new CopyOnWriteArrayList<>();

	SessionImpl(ClientConnection connection, int sessionID, String userID, String repositoryName) {
		this.connection = connection;
		this.sessionID = sessionID;
		this.userID = userID;
		this.repositoryName = repositoryName;
	}

	/** Returns the connection to the server. */
	public ClientConnection getConnection() {
		return connection;
	}

	@Override
	public int getSessionID() {
		return sessionID;
	}

	@Override
	public String getUserID() {
		return userID;
	}

	@Override
	public String getRepositoryName() {
		return repositoryName;
	}

	@Override
	public CDOTransaction openTransaction() {
		TransactionImpl transaction = new TransactionImpl(this);
		transactions.add(transaction);
		return transaction;
	}

	void transactionClosed(TransactionImpl transaction) {
		transactions.remove(transaction);
	}

	@Override
	public CDORemoteSessionManager getRemoteSessionManager() {
		return this;
	}

	@Override
	public CDORemoteSession[] getRemoteSessions() {
		List<CDORemoteSession> result = new ArrayList<>();
		@SuppressWarnings("unchecked")
		List<String[]> sessions = (List<String[]>) connection.call("sessions"); //$NON-NLS-1$
		for (String[] session : sessions) {
			int id = Integer.parseInt(session[0]);
			if (id != sessionID) {
				result.add(new CDORemoteSession() {
					@Override
					public int getSessionID() {
						return id;
					}

					@Override
					public String getUserID() {
						return session[1];
					}
				});
			}
		}
		return result.toArray(new CDORemoteSession[0]);
	}

	@Override
	public boolean isClosed() {
		return connection.isClosed();
	}

	@Override
	public void close() {
		for (TransactionImpl transaction : transactions) {
			transaction.close();
		}
		connection.close();
	}
}
