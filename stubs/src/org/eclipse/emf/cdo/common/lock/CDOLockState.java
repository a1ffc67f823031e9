/* Stand-in for CDO's CDOLockState (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.lock;

/** The locks held on an object. */
public interface CDOLockState {

	/** Returns who holds the write lock, or null. */
	CDOLockOwner getWriteLockOwner();

	/** Tells whether the write lock was taken explicitly, not only by a change of the holder's transaction. */
	default boolean isExplicit() {
		return false;
	}
}
