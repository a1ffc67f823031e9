package fr.brarivan.dsl.viewpoint.collab.api.lock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.lock.CDOLockOwner;
import org.eclipse.emf.cdo.common.lock.CDOLockState;
import org.eclipse.emf.cdo.common.util.CDOException;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;

/**
 * Takes and releases the locks of repository objects, and tells who holds them. An object is locked
 * by me when the write lock's owner is the session of the object's view, by others when it is another
 * session. Explicit locks are those taken here; implicit ones are taken by the changes of a
 * transaction and end with its commit or rollback.
 */
public final class CDOLockManager {

	/** The shared manager. */
	public static final CDOLockManager INSTANCE = new CDOLockManager();

	private CDOLockManager() {
	}

	/**
	 * Locks the objects for the current user, all of them or none.
	 * 
	 * @param objects
	 *            the objects to lock
	 * @param explicit
	 *            true to take explicit locks; implicit locks are taken by the changes themselves, so
	 *            false takes nothing
	 * @param recursive
	 *            true to lock the objects' contents too
	 * @throws LockedInstanceException
	 *             naming the objects that another user holds, when one does
	 */
	public void acquireLock(Set<CDOObject> objects, boolean explicit, boolean recursive) throws LockedInstanceException {
		// Implicit locks come from the changes themselves, so a non-explicit request returns at
		// once and never throws.
		if (!explicit) {
			return;
		}
		// Objects are grouped by their view, and each view gets one lock call for its whole list.
		for (Map.Entry<CDOView, List<CDOObject>> entry : byView(objects).entrySet()) {
			try {
				entry.getKey().lockObjects(entry.getValue(), recursive);
			} catch (CDOException e) {
				// The list is built from the lock states of each object, and of its contents when
				// recursive. It is empty when no object shows another owner.
				List<EObject> lockedByOthers = new ArrayList<>();
				for (CDOObject object : entry.getValue()) {
					addLockedByOthers(object, lockedByOthers);
					if (recursive) {
						for (TreeIterator<EObject> contents = object.eAllContents(); contents.hasNext();) {
							addLockedByOthers(contents.next(), lockedByOthers);
						}
					}
				}
				throw new LockedInstanceException(lockedByOthers.toArray(new EObject[0]));
			}
		}
	}

	private void addLockedByOthers(EObject object, List<EObject> lockedByOthers) {
		if (isLockedByOthers(object)) {
			lockedByOthers.add(object);
		}
	}

	/**
	 * Releases the current user's explicit locks on the objects.
	 * 
	 * @param objects
	 *            the objects to unlock
	 * @param recursive
	 *            true to unlock the objects' contents too
	 * @throws LockedInstanceException
	 *             never here: the locks of other users are left as they are
	 */
	public void releaseExplicitLocks(Set<CDOObject> objects, boolean recursive) throws LockedInstanceException {
		for (Map.Entry<CDOView, List<CDOObject>> entry : byView(objects).entrySet()) {
			// Objects are grouped as for locking; objects outside any view are skipped.
			entry.getKey().unlockObjects(entry.getValue(), recursive);
		}
	}

	/**
	 * Releases the implicit locks that the changes of the transaction took.
	 * 
	 * @param transaction
	 *            the transaction
	 */
	public void releaseAllImplicitLocksAcquiredByTransaction(CDOTransaction transaction) {
		transaction.releaseImplicitLocks();
	}

	/**
	 * Tells whether the current user holds the object's lock.
	 * 
	 * @param object
	 *            a model element
	 * @return true when locked by me
	 */
	public boolean isLockedByMe(EObject object) {
		Integer owner = owner(object);
		// The Integer is unboxed for == against the int, so values are compared, not references.
		// mySessionID runs only when owner found an open view.
		return owner != null && owner == mySessionID(object);
	}

	/**
	 * Tells whether another user holds the object's lock.
	 * 
	 * @param object
	 *            a model element
	 * @return true when locked by others
	 */
	public boolean isLockedByOthers(EObject object) {
		Integer owner = owner(object);
		// A non-null owner means the view is open, so mySessionID can reach the session.
		return owner != null && owner != mySessionID(object);
	}

	/**
	 * Tells whether nobody holds the object's lock.
	 * 
	 * @param object
	 *            a model element
	 * @return true when unlocked
	 */
	public boolean isUnlocked(EObject object) {
		// This is also true for an object outside any view or in a closed view, since owner gives
		// null then.
		return owner(object) == null;
	}

	/**
	 * Tells whether the current user holds an explicit lock on the object.
	 * 
	 * @param object
	 *            a model element
	 * @return true when explicitly locked by me
	 */
	public boolean isExplicitlyLockedByMe(EObject object) {
		CDOObject cdoObject = CDOUtil.getCDOObject(object);
		// isLockedByMe runs first, so the lock state is read here only when it has an owner.
		return isLockedByMe(object) && cdoObject.cdoLockState().isExplicit();
	}

	/** Returns the session ID of the owner of the object's write lock, or null when it is not locked. */
	private Integer owner(EObject object) {
		CDOObject cdoObject = CDOUtil.getCDOObject(object);
		// An object with no view, or with a closed one, counts as unlocked.
		if (cdoObject == null || cdoObject.cdoView() == null || cdoObject.cdoView().isClosed()) {
			return null;
		}
		CDOLockState lockState = cdoObject.cdoLockState();
		// Only the write lock is looked at; read locks never count as held.
		CDOLockOwner owner = lockState == null ? null : lockState.getWriteLockOwner();
		return owner == null ? null : owner.getSessionID();
	}

	private int mySessionID(EObject object) {
		return CDOUtil.getCDOObject(object).cdoView().getSession().getSessionID();
	}

	private static Map<CDOView, List<CDOObject>> byView(Collection<CDOObject> objects) {
		// Views are kept in the order their first object appears in the input.
		Map<CDOView, List<CDOObject>> result = new LinkedHashMap<>();
		for (CDOObject object : objects) {
			CDOObject cdoObject = CDOUtil.getCDOObject(object);
			// Objects with no view are skipped without error.
			if (cdoObject != null && cdoObject.cdoView() != null) {
				result.computeIfAbsent(cdoObject.cdoView(), view -> new ArrayList<>()).add(cdoObject);
			}
		}
		return result;
	}
}
