/* Stand-in for Sirius' EObjectQuery (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.query;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;

/** Questions about a model element. */
public class EObjectQuery {

	/** The element asked about. */
	protected final EObject eObject;

	/** Creates a query on the element. */
	public EObjectQuery(EObject eObject) {
		this.eObject = eObject;
	}

	/** Returns the open session that holds the element, or null. */
	public Session getSession() {
		return SessionManager.INSTANCE.getSession(eObject);
	}

	/** Describes the element for a reader: its type, and its name when it has one. */
	public String getGenericDecription() {
		EStructuralFeature nameFeature = eObject.eClass().getEStructuralFeature("name"); //$NON-NLS-1$
		Object name = nameFeature == null ? null : eObject.eGet(nameFeature);
		return eObject.eClass().getName() + (name == null ? "" : " " + name); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
