/* Stand-in for Sirius' LockStatus (Sirius is not served by any registry). */
package org.eclipse.sirius.ecore.extender.business.api.permission;

/** Who holds the lock of a model element. */
public enum LockStatus {
	/** Nobody. */
	NOT_LOCKED,
	/** The current user. */
	LOCKED_BY_ME,
	/** Another user. */
	LOCKED_BY_OTHER
}
