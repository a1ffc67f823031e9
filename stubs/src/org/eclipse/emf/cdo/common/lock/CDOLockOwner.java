/* Stand-in for CDO's CDOLockOwner (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.lock;

/** The holder of a lock. */
public interface CDOLockOwner {

	/** Returns the ID of the session that holds the lock. */
	int getSessionID();
}
