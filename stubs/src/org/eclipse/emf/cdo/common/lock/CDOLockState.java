/* Stand-in for CDO's CDOLockState (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.lock;

/** The locks held on an object. */
public interface CDOLockState {

	/** Returns who holds the write lock, or null. */
	CDOLockOwner getWriteLockOwner();
}
