/* Stand-in for Sirius' IPermissionAuthority (Sirius is not served by any registry). */
package org.eclipse.sirius.ecore.extender.business.api.permission;

import org.eclipse.emf.ecore.EObject;

/** Tells who may change the model elements of a resource set. */
public interface IPermissionAuthority {

	/** Returns who holds the lock of the element. */
	LockStatus getLockStatus(EObject element);

	/** Adds a listener of the locks taken and released. */
	void addAuthorityListener(IAuthorityListener listener);

	/** Removes a listener added before. */
	void removeAuthorityListener(IAuthorityListener listener);
}
