/*
 * Stand-in: a session of the CDO client stand-in on the repository server stand-in.
 */
package stubs.cdo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.emf.cdo.common.lob.CDOBlob;
import org.eclipse.emf.cdo.net4j.CDONet4jSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSessionManager;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.net4j.util.event.IListener;

/** A session: one connection, one user, one repository, and the transactions opened on it. */
public final class SessionImpl implements CDONet4jSession, CDORemoteSessionManager {

	private final ClientConnection connection;

	private final int sessionID;

	private final String userID;

	private final String repositoryName;

	private final List<TransactionImpl> transactions = new CopyOnWriteArrayList<>();

	private final List<IListener> listeners = new CopyOnWriteArrayList<>();

	/** Applies the commits, in order, off the connection's reader thread (which must stay free for answers). */
	private final ExecutorService invalidator = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "repository-invalidation"); //$NON-NLS-1$
		thread.setDaemon(true);
		return thread;
	});

	private volatile long lastUpdateTime;

	SessionImpl(ClientConnection connection, int sessionID, String userID, String repositoryName, long lastUpdateTime) {
		this.connection = connection;
		this.sessionID = sessionID;
		this.userID = userID;
		this.repositoryName = repositoryName;
		this.lastUpdateTime = lastUpdateTime;
		connection.setNotificationListener(message -> {
			if ("invalidation".equals(message.op)) { //$NON-NLS-1$
				invalidator.execute(() -> invalidated(message.args, null));
			} else if ("locks".equals(message.op)) { //$NON-NLS-1$
				locksChanged(message.args[0]);
			}
		});
	}

	/** Hands a commit of this session to its other transactions and to the listeners. */
	void committed(TransactionImpl committer, Serializable[] commit) {
		invalidator.execute(() -> invalidated(commit, committer));
	}

	private void invalidated(Serializable[] commit, TransactionImpl committer) {
		lastUpdateTime = Math.max(lastUpdateTime, (Long) commit[1]);
		for (TransactionImpl transaction : transactions) {
			if (transaction != committer) {
				transaction.invalidated(commit);
			}
		}
		CommitInfoImpl event = new CommitInfoImpl(commit);
		listeners.forEach(listener -> listener.notifyEvent(event));
	}

	/** Stores the blob's contents in the repository, under its ID. */
	public void storeBlob(CDOBlob blob) throws IOException {
		try (InputStream contents = blob.getContents()) {
			connection.call("putBlob", HexFormat.of().formatHex(blob.getID()), contents.readAllBytes()); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the blob of the given ID, read from the repository.
	 * 
	 * @throws org.eclipse.emf.cdo.common.util.CDOException
	 *             when the repository has no such blob
	 */
	public CDOBlob loadBlob(byte[] id) throws IOException {
		return new CDOBlob(new ByteArrayInputStream((byte[]) connection.call("getBlob", HexFormat.of().formatHex(id)))); //$NON-NLS-1$
	}

	@Override
	public CDOView[] getViews() {
		return transactions.toArray(new CDOView[0]);
	}

	@Override
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	@Override
	public void addListener(IListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(IListener listener) {
		listeners.remove(listener);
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
		return openTransaction(new ResourceSetImpl());
	}

	@Override
	public CDOTransaction openTransaction(ResourceSet resourceSet) {
		TransactionImpl transaction = new TransactionImpl(this, resourceSet);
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

	/** Models are read and written as XMI with the global registry's packages. */
	@Override
	public EPackage.Registry getPackageRegistry() {
		return EPackage.Registry.INSTANCE;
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
		closing = true;
		for (TransactionImpl transaction : transactions) {
			transaction.close();
		}
		connection.close();
		invalidator.shutdown();
	}

	/** The sessions opened in this program, listed by the CDO sessions view stand-in. */
	private static final java.util.Set<SessionImpl> OPEN_SESSIONS = new java.util.concurrent.CopyOnWriteArraySet<>();

	static SessionImpl opened(SessionImpl session) {
		OPEN_SESSIONS.add(session);
		session.connection.setCloseListener(session::connectionClosed);
		return session;
	}

	/** Returns the sessions opened in this program that are still open. */
	public static List<SessionImpl> getOpenSessions() {
		OPEN_SESSIONS.removeIf(SessionImpl::isClosed);
		return new ArrayList<>(OPEN_SESSIONS);
	}

	private final CommitInfoManager commitInfoManager = new CommitInfoManager(this);

	@Override
	public CommitInfoManager getCommitInfoManager() {
		return commitInfoManager;
	}

	/** The repository's locks as last heard: key to [owner session ID, explicit, implicit]; null until read. */
	private volatile Map<String, Serializable[]> locks;

	/** Returns the lock on the object of the key, or null. */
	@SuppressWarnings("unchecked")
	Serializable[] lockOf(String key) {
		if (locks == null) {
			locks = (Map<String, Serializable[]>) connection.call("locks"); //$NON-NLS-1$
		}
		return locks.get(key);
	}

	/**
	 * Locks the objects of the keys for this session, explicitly or implicitly.
	 * 
	 * @throws org.eclipse.emf.cdo.common.util.CDOException
	 *             when another session holds one of them
	 */
	void lock(List<String> keys, boolean explicit) {
		connection.call("lock", new ArrayList<>(keys), explicit); //$NON-NLS-1$
	}

	/** Releases this session's explicit or implicit locks on the keys; all of that kind for null. */
	void unlock(List<String> keys, boolean explicit) {
		connection.call("unlock", keys == null ? null : new ArrayList<>(keys), explicit); //$NON-NLS-1$
	}

	/**
	 * Takes the locks the server sent. This runs on the connection's reader thread, before the answer
	 * of this session's own lock request is read, so that the answer finds the locks up to date; the
	 * views hear of it later.
	 */
	@SuppressWarnings("unchecked")
	private void locksChanged(Serializable sentLocks) {
		Map<String, Serializable[]> newLocks = (Map<String, Serializable[]>) sentLocks;
		Map<String, Serializable[]> oldLocks = locks;
		locks = newLocks;
		if (oldLocks != null) {
			invalidator.execute(() -> transactions.forEach(transaction -> transaction.locksChanged(oldLocks, newLocks)));
		}
	}

	/** Whether the session is being closed by its user, not lost. */
	private volatile boolean closing;

	/** Tells the listeners that the session is deactivated when its connection is lost. */
	private void connectionClosed() {
		if (!closing) {
			org.eclipse.net4j.util.lifecycle.ILifecycleEvent event = () -> org.eclipse.net4j.util.lifecycle.ILifecycleEvent.Kind.DEACTIVATED;
			listeners.forEach(listener -> listener.notifyEvent(event));
		}
	}
}
