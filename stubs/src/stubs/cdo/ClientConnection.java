/*
 * Stand-in: the client end of the repository server stand-in's protocol, used by the CDO client
 * stand-in.
 */
package stubs.cdo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.eclipse.emf.cdo.common.util.CDOException;
import org.eclipse.net4j.util.security.NotAuthenticatedException;

import stubs.server.Message;

/** Sends requests to the server and waits for their answers; hands notifications to a listener. */
public final class ClientConnection implements AutoCloseable {

	private final Socket socket;

	private final ObjectOutputStream out;

	private final Map<Long, CompletableFuture<Message>> pending = new ConcurrentHashMap<>();

	private final AtomicLong lastID = new AtomicLong();

	private volatile Consumer<Message> notificationListener = message -> {
	};

	private volatile Runnable closeListener = () -> {
	};

	/**
	 * Connects to the server.
	 * 
	 * @throws CDOException
	 *             when nothing answers at that address
	 */
	public ClientConnection(String host, int port) {
		try {
			socket = new Socket(host, port);
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			Thread reader = new Thread(() -> read(in), "repository-connection"); //$NON-NLS-1$
			reader.setDaemon(true);
			reader.start();
		} catch (IOException e) {
			throw new CDOException("Cannot connect to " + host + ":" + port + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/** Sets who receives the notifications pushed by the server. */
	public void setNotificationListener(Consumer<Message> listener) {
		this.notificationListener = listener;
	}

	/** Sets what runs when the connection is lost or closed. */
	public void setCloseListener(Runnable listener) {
		this.closeListener = listener;
	}

	/**
	 * Sends a request and returns the result of its answer.
	 * 
	 * @throws CDOException
	 *             when the server refused the request or the connection is lost
	 * @throws NotAuthenticatedException
	 *             when the server refused the credentials
	 */
	public Serializable call(String op, Serializable... args) {
		Message message = request(op, args);
		if (Message.NOT_AUTHENTICATED.equals(message.errorKind)) {
			throw new NotAuthenticatedException(message.error);
		}
		if (message.errorKind != null) {
			throw new CDOException(message.error);
		}
		return message.result;
	}

	/**
	 * Sends a request and returns its answer, which may be a failure.
	 * 
	 * @throws CDOException
	 *             when the connection is lost
	 */
	public Message request(String op, Serializable... args) {
		long id = lastID.incrementAndGet();
		CompletableFuture<Message> answer = new CompletableFuture<>();
		pending.put(id, answer);
		try {
			synchronized (out) {
				out.writeObject(Message.request(id, op, args));
				out.reset();
				out.flush();
			}
			return answer.get();
		} catch (IOException | ExecutionException e) {
			throw new CDOException("Connection to the repository lost", e); //$NON-NLS-1$
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new CDOException("Interrupted", e); //$NON-NLS-1$
		} finally {
			pending.remove(id);
		}
	}

	/** Tells whether the connection is closed. */
	public boolean isClosed() {
		return socket.isClosed();
	}

	@Override
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// Already closed.
		}
	}

	private void read(ObjectInputStream in) {
		try {
			while (true) {
				Message message = (Message) in.readObject();
				if (message.id == 0) {
					notificationListener.accept(message);
				} else {
					CompletableFuture<Message> answer = pending.get(message.id);
					if (answer != null) {
						answer.complete(message);
					}
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			close();
			IOException lost = new IOException("Connection to the repository lost"); //$NON-NLS-1$
			pending.values().forEach(answer -> answer.completeExceptionally(lost));
			closeListener.run();
		}
	}
}
