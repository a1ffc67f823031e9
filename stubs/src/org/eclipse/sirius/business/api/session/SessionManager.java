/* Stand-in for Sirius' SessionManager (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Knows the open sessions. */
public final class SessionManager {

	/** The shared manager. */
	public static final SessionManager INSTANCE = new SessionManager();

	private final List<Session> sessions = new CopyOnWriteArrayList<>();

	private SessionManager() {
	}

	/** Returns the open sessions. */
	public Collection<Session> getSessions() {
		return List.copyOf(sessions);
	}

	/** Adds an opened session. */
	public void add(Session session) {
		if (!sessions.contains(session)) {
			sessions.add(session);
		}
	}

	/** Removes a closed session. */
	public void remove(Session session) {
		sessions.remove(session);
	}
}
