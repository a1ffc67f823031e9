/*
 * Acquires locks for the current user on the selected repository objects, recursively when the
 * flag is set. run filters the selection by each object's lock status, as reported by the
 * permission authority of the first selected object. It hands the remaining objects to
 * CDOLockManager in a single call. A refused lock is only logged as a warning.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.actions;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.LockStatus;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.eclipse.sirius.tools.api.SiriusPlugin;

public class LockSemanticElementAction extends AbstractLockSemanticElementAction {

    /**
     * Lock semantic element action.
     * 
     * @param actionDesc
     *            text for description of the action.
     * @param lockRecursively
     *            Whether or not to apply lock recursively.
     */
    public LockSemanticElementAction(String actionDesc, boolean lockRecursively) {
        super(actionDesc, lockRecursively);
        setImageDescriptor(IImageKeys.LOCK_BY_ME_IMAGE_DESCRIPTOR);
    }

    /**
     * Lock semantic element action.
     * 
     * @param actionDesc
     *            text for description of the action.
     * @param lockRecursively
     *            Whether or not to apply lock recursively.
     * @param selection
     *            current selection.
     */
    public LockSemanticElementAction(String actionDesc, boolean lockRecursively, List<CDOObject> selection) {
        super(actionDesc, lockRecursively, selection);
        setImageDescriptor(IImageKeys.LOCK_BY_ME_IMAGE_DESCRIPTOR);
    }

    @Override
    public void run() {
        super.run();
        if (!this.selection.isEmpty()) {
            // A single authority, taken from the first element, judges every selected element.
            IPermissionAuthority authority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(this.selection.iterator().next());
            Set<CDOObject> elementsToLock = new HashSet<CDOObject>();
            for (CDOObject selectedElement : this.selection) {
                LockStatus lockStatus = authority.getLockStatus(selectedElement);
                if (LockStatus.NOT_LOCKED != lockStatus && !(lockRecursively && LockStatus.LOCKED_BY_ME == lockStatus)
                        && CDOLockManager.INSTANCE.isExplicitlyLockedByMe(selectedElement)) {
                    continue;
                }
                elementsToLock.add(selectedElement);
            }
            try {
                // If no element passed the filter, the manager still receives an empty set.
                CDOLockManager.INSTANCE.acquireLock(elementsToLock, true, lockRecursively);
            } catch (LockedInstanceException e) {
                // A lock refusal becomes a Sirius warning and does not propagate to the caller.
                SiriusPlugin.getDefault().warning(e.getMessage(), e);
            }
        }
    }
}
