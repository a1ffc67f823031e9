/* Stand-in: the permission authority of the Sirius stand-in, which answers from CDO lock states. */
package org.eclipse.sirius.ecore.extender.business.api.permission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.lock.CDOLockOwner;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.cdo.view.CDOViewLocksChangedEvent;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.net4j.util.event.IEvent;
import org.eclipse.net4j.util.event.IListener;

/**
 * An element is locked when its CDO write lock has an owner: by me when the owner is the session of
 * the element's view. The authority listens to the views of the elements it is asked about and tells
 * its listeners of the locks those views see change.
 */
final class CDOLockStateAuthority implements IPermissionAuthority, IListener {

	private final List<IAuthorityListener> listeners = new CopyOnWriteArrayList<>();

	private final Set<CDOView> views = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

	@Override
	public LockStatus getLockStatus(EObject element) {
		CDOObject cdoObject = CDOUtil.getCDOObject(element);
		CDOView view = cdoObject == null ? null : cdoObject.cdoView();
		if (view == null || view.isClosed()) {
			return LockStatus.NOT_LOCKED;
		}
		listenTo(view);
		CDOLockOwner owner = cdoObject.cdoLockState().getWriteLockOwner();
		if (owner == null) {
			return LockStatus.NOT_LOCKED;
		}
		return owner.getSessionID() == view.getSession().getSessionID() ? LockStatus.LOCKED_BY_ME : LockStatus.LOCKED_BY_OTHER;
	}

	private synchronized void listenTo(CDOView view) {
		if (views.add(view)) {
			view.addListener(this);
		}
	}

	@Override
	public void addAuthorityListener(IAuthorityListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeAuthorityListener(IAuthorityListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void notifyEvent(IEvent event) {
		if (event instanceof CDOViewLocksChangedEvent) {
			Collection<EObject> locked = new ArrayList<>(((CDOViewLocksChangedEvent) event).getLockedObjects());
			Collection<EObject> released = new ArrayList<>(((CDOViewLocksChangedEvent) event).getUnlockedObjects());
			for (IAuthorityListener listener : listeners) {
				if (!locked.isEmpty()) {
					listener.notifyIsLocked(locked);
				}
				if (!released.isEmpty()) {
					listener.notifyIsReleased(released);
				}
			}
		}
	}
}
