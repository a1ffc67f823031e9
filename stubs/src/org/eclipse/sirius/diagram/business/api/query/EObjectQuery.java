/* Stand-in for Sirius' diagram EObjectQuery (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.business.api.query;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;

/** Questions about a model element. */
public class EObjectQuery {

	private final EObject eObject;

	/** Creates the query on the element. */
	public EObjectQuery(EObject eObject) {
		this.eObject = eObject;
	}

	/** Returns the open session that holds the element, or null. */
	public Session getSession() {
		return SessionManager.INSTANCE.getSession(eObject);
	}
}
