/*
 * Stand-in: the server side of one client connection of the repository server stand-in.
 */
package stubs.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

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
			}
		}
	}

	synchronized void send(Message message) throws IOException {
		out.writeObject(message);
		out.reset();
		out.flush();
	}

	private Message handle(Message request) {
		if ("open".equals(request.op)) { //$NON-NLS-1$
			return open(request);
		}
		if (repository == null) {
			return Message.failure(request, Message.REFUSED, "No session is open"); //$NON-NLS-1$
		}
		switch (request.op) {
		case "sessions": //$NON-NLS-1$
			return Message.answer(request, repository.getSessions());
		default:
			return Message.failure(request, Message.REFUSED, "Unknown operation " + request.op); //$NON-NLS-1$
		}
	}

	private Message open(Message request) {
		String repositoryName = (String) request.args[0];
		Repository candidate = server.getRepository(repositoryName);
		if (candidate == null) {
			return Message.failure(request, Message.UNKNOWN_REPOSITORY, "Repository not found: " + repositoryName); //$NON-NLS-1$
		}
		String user = (String) request.args[1];
		if (!candidate.authenticate(user, (String) request.args[2])) {
			return Message.failure(request, Message.NOT_AUTHENTICATED, "Access denied for user " + user); //$NON-NLS-1$
		}
		userID = user;
		repository = candidate;
		repository.addSession(this);
		return Message.answer(request, new Serializable[] { sessionID, repository.name });
	}
}
