/* Stand-in for Sirius' ISessionFileLoadingListener (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views.modelexplorer.resourcelistener;

import org.eclipse.sirius.business.api.session.Session;

/** Told when the session of a modeling project is loaded. */
public interface ISessionFileLoadingListener {

	/** Called once the session is loaded. */
	void notifySessionLoadedFromModelingProject(Session session);
}
