/*
 * Stand-in: the server side of one client connection of the repository server stand-in.
 */
package stubs.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reads the requests of one client and answers them; once opened, it is a repository session. */
final class ClientHandler implements Runnable {

	private final RepositoryServer server;

	private final Socket socket;

	private ObjectOutputStream out;

	private Repository repository;

	final int sessionID;

	String userID;

	ClientHandler(RepositoryServer server, Socket socket, int sessionID) {
		this.server = server;
		this.socket = socket;
		this.sessionID = sessionID;
	}

	@Override
	public void run() {
		try (socket) {
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			while (true) {
				Message request = (Message) in.readObject();
				send(handle(request));
			}
		} catch (IOException | ClassNotFoundException e) {
			// The client went away.
		} finally {
			if (repository != null) {
				repository.removeSession(this);
				repository.notifyLocks();
			}
		}
	}

	synchronized void send(Message message) throws IOException {
		out.writeObject(message);
		out.reset();
		out.flush();
	}

	@SuppressWarnings("unchecked")
	private Message handle(Message request) {
		if ("open".equals(request.op)) { //$NON-NLS-1$
			return open(request);
		}
		if ("auth".equals(request.op)) { //$NON-NLS-1$
			return auth(request);
		}
		if (repository == null) {
			return Message.failure(request, Message.REFUSED, "No session is open"); //$NON-NLS-1$
		}
		switch (request.op) {
		case "sessions": //$NON-NLS-1$
			return Message.answer(request, repository.getSessions());
		case "nodes": //$NON-NLS-1$
			return Message.answer(request, repository.getNodes());
		case "load": //$NON-NLS-1$
			Serializable[] loaded = repository.load((String) request.args[0]);
			return loaded == null ? Message.failure(request, Message.REFUSED, "Resource not found: " + request.args[0]) //$NON-NLS-1$
					: Message.answer(request, loaded);
		case "commit": //$NON-NLS-1$
			return commit(request);
		case "putBlob": //$NON-NLS-1$
			repository.putBlob((String) request.args[0], (byte[]) request.args[1]);
			return Message.answer(request, null);
		case "locks": //$NON-NLS-1$
			return Message.answer(request, repository.getLocks());
		case "lock": //$NON-NLS-1$
			return lock(request);
		case "unlock": //$NON-NLS-1$
			repository.unlock(this, (List<String>) request.args[0], (Boolean) request.args[1]);
			return Message.answer(request, null);
		case "getBlob": //$NON-NLS-1$
			byte[] blob = repository.getBlob((String) request.args[0]);
			return blob == null ? Message.failure(request, Message.REFUSED, "Blob not found: " + request.args[0]) //$NON-NLS-1$
					: Message.answer(request, blob);
		case "commitObjects": //$NON-NLS-1$
			return commitObjects(request);
		case "commitInfos": //$NON-NLS-1$
			return Message.answer(request, repository.getCommits((Long) request.args[0], (Long) request.args[1]));
		default:
			return Message.failure(request, Message.REFUSED, "Unknown operation " + request.op); //$NON-NLS-1$
		}
	}

	@SuppressWarnings("unchecked")
	private Message commit(Message request) {
		// The objects changed by the commit (args[5]) must not be locked by other sessions.
		if (request.args.length > 5) {
			List<String> lockedByOthers = repository.lockedByOthers(this, (List<String>) request.args[5]);
			if (!lockedByOthers.isEmpty()) {
				return Message.failure(request, Message.LOCKED, "Locked by another session: " + lockedByOthers); //$NON-NLS-1$
			}
		}
		Serializable[] result = repository.commit(this, (Map<String, byte[]>) request.args[0], (Map<String, Long>) request.args[1],
				(List<String>) request.args[2], (Map<String, Long>) request.args[3], (String) request.args[4]);
		if (result != null) {
			// The implicit locks of the changes end with their commit.
			repository.unlock(this, null, false);
		}
		return result == null
				? Message.failure(request, Message.CONFLICT, "Conflict: another session committed one of these resources") //$NON-NLS-1$
				: Message.answer(request, result);
	}

	private Message open(Message request) {
		String repositoryName = (String) request.args[0];
		Repository candidate = server.getRepository(repositoryName);
		if (candidate == null) {
			return Message.failure(request, Message.UNKNOWN_REPOSITORY, "Repository not found: " + repositoryName); //$NON-NLS-1$
		}
		String user = (String) request.args[1];
		SignInServer signIn = server.getSignInServer();
		if (signIn != null && signIn.isOpenIDConnect(repositoryName) ? !signIn.isSignedIn(repositoryName, user, (String) request.args[2])
				: !candidate.authenticate(user, (String) request.args[2])) {
			return Message.failure(request, Message.NOT_AUTHENTICATED, "Access denied for user " + user); //$NON-NLS-1$
		}
		userID = user;
		repository = candidate;
		repository.addSession(this);
		return Message.answer(request, new Serializable[] { sessionID, repository.name, repository.getLastCommitTime() });
	}

	/**
	 * Answers how the users of a repository sign in: an empty map for user and password (also for an unknown
	 * repository, which "open" then refuses), else the OpenID Connect settings (see SignInServer).
	 */
	private Message auth(Message request) {
		SignInServer signIn = server.getSignInServer();
		return Message.answer(request, signIn == null ? new java.util.HashMap<String, String>()
				: signIn.getAuthenticationConfig((String) request.args[0]));
	}

	@SuppressWarnings("unchecked")
	private Message commitObjects(Message request) {
		repository.recordObjects((Long) request.args[0], (ArrayList<String>) request.args[1], (ArrayList<String>) request.args[2],
				(ArrayList<String>) request.args[3]);
		return Message.answer(request, null);
	}

	@SuppressWarnings("unchecked")
	private Message lock(Message request) {
		List<String> lockedByOthers = repository.lock(this, (List<String>) request.args[0], (Boolean) request.args[1]);
		return lockedByOthers.isEmpty() ? Message.answer(request, null)
				: Message.failure(request, Message.LOCKED, "Locked by another session: " + lockedByOthers); //$NON-NLS-1$
	}
}
