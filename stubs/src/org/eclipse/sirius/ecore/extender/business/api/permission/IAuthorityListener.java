/* Stand-in for Sirius' IAuthorityListener (Sirius is not served by any registry). */
package org.eclipse.sirius.ecore.extender.business.api.permission;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

/** Hears of the locks that an authority sees taken and released. */
public interface IAuthorityListener {

	/** The element has been locked. */
	void notifyIsLocked(EObject instance);

	/** The element has been released. */
	void notifyIsReleased(EObject instance);

	/** The elements have been locked. */
	void notifyIsLocked(Collection<EObject> instances);

	/** The elements have been released. */
	void notifyIsReleased(Collection<EObject> instances);
}
