/* Stand-in for Sirius' SessionUIManager (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.tools.api.SiriusPlugin;
import org.eclipse.sirius.ui.business.api.session.factory.UISessionFactory;
import org.eclipse.sirius.ui.business.internal.session.EditingSession;

/** Knows the UI sessions, built by the contributed {@link UISessionFactory} or by default. */
public final class SessionUIManager {

	/** The shared manager. */
	public static final SessionUIManager INSTANCE = new SessionUIManager();

	private final List<IEditingSession> uiSessions = new CopyOnWriteArrayList<>();

	private SessionUIManager() {
	}

	/** Returns the UI session of the session, or null. */
	public IEditingSession getUISession(Session session) {
		for (IEditingSession uiSession : uiSessions) {
			if (uiSession.getSession() == session) {
				return uiSession;
			}
		}
		return null;
	}

	/** Returns the UI session of the session, creating it (unopened) if needed. */
	public IEditingSession getOrCreateUISession(Session session) {
		IEditingSession uiSession = getUISession(session);
		if (uiSession == null) {
			uiSession = createUISession(session);
			uiSessions.add(uiSession);
		}
		return uiSession;
	}

	/** Forgets a closed UI session. */
	public void remove(IEditingSession uiSession) {
		uiSessions.remove(uiSession);
	}

	private static IEditingSession createUISession(Session session) {
		if (Platform.isRunning()) {
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor(UISessionFactory.EXTENSION_POINT_ID)) {
				try {
					IEditingSession uiSession = ((UISessionFactory) element.createExecutableExtension("class")) //$NON-NLS-1$
							.createUISession(session);
					if (uiSession != null) {
						return uiSession;
					}
				} catch (CoreException e) {
					SiriusPlugin.getDefault().getLog().log(e.getStatus());
				}
			}
		}
		return new EditingSession(session);
	}
}
