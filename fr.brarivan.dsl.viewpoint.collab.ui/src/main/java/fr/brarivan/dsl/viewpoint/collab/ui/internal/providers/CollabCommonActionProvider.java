/*
 * Builds a lock/unlock submenu for the context menu of a navigator view from the current
 * selection. fillContextMenu sorts the selected remote CDO objects into semantic elements and
 * representation descriptors. It also adds descriptors reached through selected representation
 * items. Each group is then split by lock state as reported by CDOLockManager.INSTANCE, and each
 * non-empty group contributes actions built by CDOActionsFactory to one submenu. That submenu is
 * attached to the menu when any shared element, descriptor or representation item is selected.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.providers;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOSiriusUtil;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider.CDOActionsFactory;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.sirius.ui.tools.internal.views.common.item.RepresentationItemImpl;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.ui.navigator.CommonActionProvider;

public class CollabCommonActionProvider extends CommonActionProvider {

    /**
     * Lock states are read each time this method runs, and the selection must be an
     * IStructuredSelection, as both casts below assume.
     */
    @Override
    public void fillContextMenu(IMenuManager menuManager) {
        ISelection selection = getContext().getSelection();

        // Keeps only objects CDOSiriusUtil reports as remote and turns each into its CDOObject
        // through CDOUtil; the raw List cast lets the stream's Object elements be assigned to a
        // typed list.
        List<CDOObject> selectedCDOObjects = (List) ((IStructuredSelection) selection).toList()
                .stream().filter(object -> CDOSiriusUtil.isRemoteObject(object)).map(EObject.class::cast)
                .map(object -> CDOUtil.getCDOObject((EObject) object)).collect(Collectors.toList());

        // Semantic elements are whatever remains once descriptors and CDO resources are removed.
        List<CDOObject> selectedSharedSemanticElements = selectedCDOObjects.stream()
                .filter(cdoObject -> !(cdoObject instanceof DRepresentationDescriptor || cdoObject instanceof CDOResource))
                .collect(Collectors.toList());

        // An element locked by another user lands in neither this list nor the unlocked one, yet
        // it stays in the shared list that the recursive actions receive.
        List<CDOObject> selectedLockedByMeSemanticElements = selectedSharedSemanticElements.stream()
                .filter(cdoObject -> CDOLockManager.INSTANCE.isLockedByMe(cdoObject)).collect(Collectors.toList());

        List<CDOObject> selectedUnlockedSemanticElements = selectedSharedSemanticElements.stream()
                .filter(cdoObject -> CDOLockManager.INSTANCE.isUnlocked(cdoObject)).collect(Collectors.toList());

        List<CDOObject> selectedSharedDRepresentations = selectedCDOObjects.stream()
                .filter(cdoObject -> cdoObject instanceof DRepresentationDescriptor).collect(Collectors.toList());

        List<CDOObject> selectedLockedByMeSharedDRepresentations = selectedSharedDRepresentations
                .stream().filter(cdoObject -> CDOLockManager.INSTANCE.isLockedByMe(cdoObject))
                .collect(Collectors.toList());

        List<CDOObject> selectedUnlockedSharedDRepresentations = selectedSharedDRepresentations.stream()
                .filter(cdoObject -> CDOLockManager.INSTANCE.isUnlocked(cdoObject))
                .collect(Collectors.toList());

        // Representation items are matched on their own class rather than through isRemoteObject,
        // and their descriptors are checked for locks below.
        List<RepresentationItemImpl> selectedRepresentationItemImpls = (List) ((IStructuredSelection)selection).toList()
                .stream().filter(object -> object instanceof RepresentationItemImpl).map(RepresentationItemImpl.class::cast).collect(Collectors.toList());

        List<CDOObject> selectedLockedByMeItemDescriptors = selectedRepresentationItemImpls.stream().map(repItem -> repItem.getDRepresentationDescriptor()).map(CDOObject.class::cast).filter(cdoObject -> CDOLockManager.INSTANCE.isLockedByMe(cdoObject)).collect(Collectors.toList());

        List<CDOObject> selectedUnlockedItemDescriptors = selectedRepresentationItemImpls.stream().map(repItem -> repItem.getDRepresentationDescriptor()).map(CDOObject.class::cast).filter(cdoObject -> CDOLockManager.INSTANCE.isUnlocked(cdoObject)).collect(Collectors.toList());

        // A selection holding only elements locked by other users passes this test but matches no
        // inner block, so an empty submenu is added.
        if (!selectedSharedSemanticElements.isEmpty() || !selectedSharedDRepresentations.isEmpty() || !selectedRepresentationItemImpls.isEmpty()) {
            MenuManager submenuManager = new MenuManager(Messages.CollabCommonActionProvider_lockUnlockSubMenuText, IImageKeys.LOCK_BY_ME_IMAGE_DESCRIPTOR, "id");
            // When the selection mixes unlocked and locked-by-me elements, both blocks run and the
            // recursive actions are added by the first only; the recursive actions always act on
            // the whole shared selection, not just the filtered part.
            if (!selectedUnlockedSemanticElements.isEmpty()) {
                submenuManager.add(CDOActionsFactory.buildLockSemanticElementAction(selectedUnlockedSemanticElements));
                submenuManager.add(CDOActionsFactory.buildLockSemanticElementRecursivelyAction(selectedSharedSemanticElements));
                submenuManager.add(CDOActionsFactory.buildUnlockSemanticElementRecursivelyAction(selectedSharedSemanticElements));
            }

            // Locked-by-me elements alone give, in order, lock recursively, unlock, unlock
            // recursively; with unlocked elements also selected the order becomes lock, lock
            // recursively, unlock recursively, unlock. For example, selecting A unlocked and B
            // locked by me gives lock(A), lock recursively(A, B), unlock recursively(A, B),
            // unlock(B).
            if (!selectedLockedByMeSemanticElements.isEmpty()) {
                if (selectedUnlockedSemanticElements.isEmpty()) {
                    submenuManager.add(CDOActionsFactory.buildLockSemanticElementRecursivelyAction(selectedSharedSemanticElements));
                }
                submenuManager.add(CDOActionsFactory.buildUnlockSemanticElementAction(selectedLockedByMeSemanticElements));
                if (selectedUnlockedSemanticElements.isEmpty()) {
                    submenuManager.add(CDOActionsFactory.buildUnlockSemanticElementRecursivelyAction(selectedSharedSemanticElements));
                }
            }

            if (!selectedUnlockedSharedDRepresentations.isEmpty()) {
                submenuManager.add(CDOActionsFactory.buildLockDRepresentationAction(selectedUnlockedSharedDRepresentations));
            }

            if (!selectedLockedByMeSharedDRepresentations.isEmpty()) {
                submenuManager.add(CDOActionsFactory.buildUnlockDRepresentationAction(selectedLockedByMeSharedDRepresentations));
            }

            // Descriptors selected directly and those reached through representation items are
            // handled separately, so a selection holding both can show two lock or two unlock
            // entries.
            if (!selectedUnlockedItemDescriptors.isEmpty()) {
                submenuManager.add(CDOActionsFactory.buildLockDRepresentationAction(selectedUnlockedItemDescriptors));
            }

            if (!selectedLockedByMeItemDescriptors.isEmpty()) {
                submenuManager.add(CDOActionsFactory.buildUnlockDRepresentationAction(selectedLockedByMeItemDescriptors));
            }

            menuManager.add(submenuManager);
        }
    }

}
