/*
 * Stand-in: one repository of the repository server stand-in. It holds the users allowed to connect
 * and the connected sessions.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** A named repository, its users and its connected sessions. */
final class Repository {

	final String name;

	private final Map<String, String> passwords;

	private final Map<Integer, ClientHandler> sessions = new LinkedHashMap<>();

	Repository(String name, Map<String, String> passwords) {
		this.name = name;
		this.passwords = passwords;
	}

	boolean authenticate(String user, String password) {
		return password != null && password.equals(passwords.get(user));
	}

	synchronized void addSession(ClientHandler session) {
		sessions.put(session.sessionID, session);
	}

	synchronized void removeSession(ClientHandler session) {
		sessions.remove(session.sessionID);
	}

	/** Returns the connected sessions as [session ID, user ID] pairs. */
	synchronized ArrayList<String[]> getSessions() {
		ArrayList<String[]> result = new ArrayList<>();
		for (ClientHandler session : sessions.values()) {
			result.add(new String[] { Integer.toString(session.sessionID), session.userID });
		}
		return result;
	}
}
