/* Stand-in for Sirius' DRepresentationQuery (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.query;

import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.viewpoint.DRepresentation;

/** Questions about a representation. */
public class DRepresentationQuery {

	private final DRepresentation representation;

	/** Creates the query. */
	public DRepresentationQuery(DRepresentation representation) {
		this.representation = representation;
	}

	/** Tells whether the representation refreshes on each change, as its session's settings say. */
	public boolean isAutoRefresh() {
		Session session = representation == null ? null : SessionManager.INSTANCE.getSession(representation);
		return session != null && session.getSiriusPreferences().isAutoRefresh();
	}
}
