/* Stand-in for Sirius' UI call-back type (Sirius is not served by any registry). */
package org.eclipse.sirius.tools.api.ui;

import org.eclipse.sirius.business.api.session.Session;

/** What Sirius asks of the user interface. */
public interface UICallBack {

	/** Shows an error to the user. */
	void openError(String title, String message);

	/** Returns the name of the session shown to the user while it is saved: its representations file's name. */
	default String getSessionNameToDisplayWhileSaving(Session session) {
		return session.getSessionResource().getURI().lastSegment();
	}
}
