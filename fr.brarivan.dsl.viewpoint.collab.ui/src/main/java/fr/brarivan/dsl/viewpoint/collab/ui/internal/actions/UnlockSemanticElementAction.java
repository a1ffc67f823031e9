/*
 * Releases the current user's explicit locks on the selected repository objects, recursively when
 * the flag is set. run checks each selected object's status against the permission authority of
 * the first object and keeps the ones it may release. It passes them to CDOLockManager in one call
 * and logs a LockedInstanceException as a warning instead of propagating it.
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

public class UnlockSemanticElementAction extends AbstractLockSemanticElementAction {

    /**
     * Unlock semantic element action.
     * 
     * @param actionDesc
     *            text for description of the action.
     * @param unlockRecursively
     *            Whether or not to apply unlock recursively.
     */
    public UnlockSemanticElementAction(String actionDesc, boolean unlockRecursively) {
        super(actionDesc, unlockRecursively);
        setImageDescriptor(IImageKeys.UNLOCK_BY_ME_IMAGE_DESCRIPTOR);
    }

    /**
     * Unlock semantic element action.
     * 
     * @param actionDesc
     *            text for description of the action.
     * @param unlockRecursively
     *            Whether or not to apply unlock recursively.
     * @param selection
     *            current user selection.
     */
    public UnlockSemanticElementAction(String actionDesc, boolean unlockRecursively, List<CDOObject> selection) {
        super(actionDesc, unlockRecursively, selection);
        setImageDescriptor(IImageKeys.UNLOCK_BY_ME_IMAGE_DESCRIPTOR);
    }
    
    @Override
    public void run() {
        super.run();
        if (!this.selection.isEmpty()) {
            // Only the first element's authority is consulted, for every element in the selection.
            IPermissionAuthority authority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(this.selection.iterator().next());
            Set<CDOObject> elementsToUnlock = new HashSet<CDOObject>();
            for (CDOObject selectedElement : this.selection) {
                LockStatus lockStatus = authority.getLockStatus(selectedElement);
                // Elements LOCKED_BY_ME are kept, and so are NOT_LOCKED ones when the action is
                // recursive. An element with any other status is skipped, so a non-recursive
                // unlock of one element of mine, one free and one held by someone else keeps only
                // mine.
                if (LockStatus.LOCKED_BY_ME != lockStatus && !(lockRecursively && LockStatus.NOT_LOCKED == lockStatus)) {
                    continue;
                }
                elementsToUnlock.add(selectedElement);
            }
            try {
                // The same flag that chose the filter above decides whether the release recurses.
                CDOLockManager.INSTANCE.releaseExplicitLocks(elementsToUnlock, lockRecursively);
            } catch (LockedInstanceException e) {
                SiriusPlugin.getDefault().warning(e.getMessage(), e);
            }
        }
    }

}
