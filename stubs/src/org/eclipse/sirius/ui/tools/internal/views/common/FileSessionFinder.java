/* Stand-in for Sirius' FileSessionFinder (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;

/** Finds the open sessions of selected files. */
public final class FileSessionFinder {

	private FileSessionFinder() {
	}

	/**
	 * Returns the open sessions whose representations file, or one of whose semantic resources, is a selected
	 * file, each once.
	 */
	public static List<Session> getSelectedSessions(Collection<?> selection) {
		List<Session> found = new ArrayList<>();
		for (Object selected : selection) {
			if (selected instanceof IFile) {
				URI uri = URI.createPlatformResourceURI(((IFile) selected).getFullPath().toString(), true);
				for (Session session : SessionManager.INSTANCE.getSessions()) {
					boolean uses = uri.equals(session.getSessionResource().getURI());
					for (Resource resource : session.getSemanticResources()) {
						uses |= uri.equals(resource.getURI());
					}
					if (uses && !found.contains(session)) {
						found.add(session);
					}
				}
			}
		}
		return found;
	}
}
