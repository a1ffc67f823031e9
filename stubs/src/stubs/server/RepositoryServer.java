/*
 * Stand-in for a CDO repository server: a small program that serves named repositories on a
 * localhost TCP port to the CDO client stand-in. Start it with
 *   java -cp stubs.jar stubs.server.RepositoryServer [settings.properties]
 * Settings: port (default 2036), repositories (comma-separated names), <name>.users
 * (comma-separated user:password pairs), <name>.oidc ("implicit" or "pkce": the users sign in with
 * OpenID Connect on the HTTP port http.port, default 8036, see SignInServer).
 */
package stubs.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The repository server stand-in. */
public final class RepositoryServer implements AutoCloseable {

	/** The port used when the settings give none. */
	public static final int DEFAULT_PORT = 2036;

	private final Map<String, Repository> repositories = new LinkedHashMap<>();

	private final AtomicInteger lastSessionID = new AtomicInteger();

	private final ServerSocket serverSocket;

	/** The sockets of the connected clients, closed with the server. */
	private final Set<Socket> clientSockets = ConcurrentHashMap.newKeySet();

	/**
	 * Starts a server with the given settings; port 0 takes a free port.
	 */
	public RepositoryServer(Properties settings) throws IOException {
		for (String name : settings.getProperty("repositories", "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (!name.isBlank()) {
				Map<String, String> passwords = new LinkedHashMap<>();
				for (String pair : settings.getProperty(name.trim() + ".users", "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					int colon = pair.indexOf(':');
					if (colon > 0) {
						passwords.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
					}
				}
				repositories.put(name.trim(), new Repository(name.trim(), passwords));
			}
		}
		int port = Integer.parseInt(settings.getProperty("port", Integer.toString(DEFAULT_PORT))); //$NON-NLS-1$
		// Only the loopback address is bound, whatever the settings; a CDO server takes the listen
		// address of its TCP acceptor from its configuration.
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::acceptClients, "repository-server"); //$NON-NLS-1$
		acceptor.setDaemon(true);
		acceptor.start();
		signInServer = SignInServer.start(this, settings);
	}

	/** Returns the port the server listens on. */
	public int getPort() {
		return serverSocket.getLocalPort();
	}

	Repository getRepository(String name) {
		return repositories.get(name);
	}

	private void acceptClients() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				clientSockets.add(socket);
				Thread client = new Thread(new ClientHandler(this, socket, lastSessionID.incrementAndGet()), "repository-client"); //$NON-NLS-1$
				client.setDaemon(true);
				client.start();
			} catch (IOException e) {
				// Closed.
			}
		}
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
		if (signInServer != null) {
			signInServer.close();
		}
		// As a server that goes down, the clients lose their connections.
		for (Socket socket : clientSockets) {
			socket.close();
		}
	}

	/** Starts the server with the settings file given as first argument, if any, and keeps it running. */
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		if (args.length > 0) {
			try (InputStream in = new FileInputStream(args[0])) {
				settings.load(in);
			}
		}
		try (RepositoryServer server = new RepositoryServer(settings)) {
			System.out.println("Repository server listening on localhost:" + server.getPort() //$NON-NLS-1$
					+ ", repositories " + server.repositories.keySet()); //$NON-NLS-1$
			Thread.currentThread().join();
		}
	}

	/** The HTTP sign-in pages, or null when no repository uses OpenID Connect. */
	private SignInServer signInServer;

	SignInServer getSignInServer() {
		return signInServer;
	}

	/** Returns the port of the HTTP sign-in pages, or -1 when no repository uses OpenID Connect. */
	public int getHttpPort() {
		return signInServer == null ? -1 : signInServer.getPort();
	}
}
