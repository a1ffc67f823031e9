/* Stand-in for Sirius' FileSessionFinder (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;

/** Finds the open sessions behind a selection. */
public final class FileSessionFinder {

	private FileSessionFinder() {
	}

	/**
	 * Returns the open sessions of the selected sessions and representations files.
	 * 
	 * @param selection
	 *            the selected objects
	 * @return the sessions, in selection order
	 */
	public static List<Session> getSelectedSessions(Collection<?> selection) {
		List<Session> sessions = new ArrayList<>();
		for (Object selected : selection) {
			Session session = null;
			if (selected instanceof Session) {
				session = (Session) selected;
			} else if (selected instanceof IFile) {
				session = SessionManager.INSTANCE.getExistingSession(
						URI.createPlatformResourceURI(((IFile) selected).getFullPath().toString(), true));
			}
			if (session != null && !sessions.contains(session)) {
				sessions.add(session);
			}
		}
		return sessions;
	}
}
