/*
 * Supplies icons and labels for the remote image tree: image leaves get a file icon, folders
 * directly under the root folder get a project icon, and deeper folders get a folder icon. The
 * label text is the item's own name, not its path.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * This is the remote item label provider. It provides all the specific tree data to the Jface viewer component for tree
 * explorer.
 */
public class RemoteItemLabelProvider extends BaseLabelProvider implements ILabelProvider {

    @Override
    public Image getImage(Object element) {
        Image result = null;
        if (element instanceof RemoteImage) {
            result = CDOSiriusUIActivator.getDefault().getImage(IImageKeys.SHARED_IMAGE_FILE_IMAGE_DESCRIPTOR);
        } else {
            // Expects every element that is not a RemoteImage to be a RemoteFolder.
            RemoteFolder remoteFolder = (RemoteFolder) element;
            if (remoteFolder.getParent() instanceof RemoteRootFolder) {
                result = CDOSiriusUIActivator.getDefault().getImage(IImageKeys.SHARED_PROJECT_IMAGE_DESCRIPTOR);
            } else {
                result = CDOSiriusUIActivator.getDefault().getImage(IImageKeys.SHARED_FOLDER_IMAGE_DESCRIPTOR);
            }
        }
        return result;
    }

    @Override
    public String getText(Object element) {
        // Elements that are not RemoteItems get an empty label.
        String label = "";
        if (element instanceof RemoteItem) {
            RemoteItem remoteItem = (RemoteItem) element;
            label = remoteItem.getName();
        }
        return label;
    }

}
