/*
 * Serves the remote image tree to a JFace tree viewer. It reads the structure from RemoteFolder
 * children and RemoteItem parents, and it separates image leaves, which carry a cdo path and an
 * optional local file, from folders, which carry their tree path.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

import java.io.File;
import java.util.Optional;

import org.eclipse.sirius.diagram.ui.business.api.image.ITreeImagesContentProvider;

/**
 * This is the remote item content provider. It provides all the data to the Jface viewer component for tree explorer.
 * 
 */
public class RemoteItemContentProvider implements ITreeImagesContentProvider {

    /**
     * Top-level elements come from the input folder exactly as children do; any other input gives
     * an empty array.
     */
    public Object[] getElements(Object inputElement) {
        Object[] result = new Object[0];
        if (inputElement instanceof RemoteFolder) {
            RemoteFolder remoteFolder = (RemoteFolder) inputElement;
            result = remoteFolder.getItems().toArray();
        }
        return result;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        Object[] result = new Object[0];
        if (parentElement instanceof RemoteFolder) {
            RemoteFolder remoteFolder = (RemoteFolder) parentElement;
            result = remoteFolder.getItems().toArray();
        }
        return result;
    }

    @Override
    public Object getParent(final Object element) {
        Object result = null;
        if (element instanceof RemoteItem) {
            RemoteItem remoteItem = (RemoteItem) element;
            result = remoteItem.getParent();
        }
        return result;
    }

    @Override
    public boolean hasChildren(Object element) {
        boolean hasChildren = false;
        if (element instanceof RemoteFolder) {
            RemoteFolder remoteFolder = (RemoteFolder) element;
            // A transient folder reports children even while its map is empty, so it still shows
            // as expandable.
            hasChildren = remoteFolder.hasItems() || remoteFolder.isTransient();
        }
        return hasChildren;
    }

    @Override
    public Optional<File> getImageFile(Object element) {
        Optional<File> result = Optional.empty();
        if (element instanceof RemoteImage) {
            RemoteImage remoteImage = (RemoteImage) element;
            // Empty until setImageFile has been called on the image.
            result = Optional.ofNullable(remoteImage.getImageFile());
        }
        return result;
    }

    @Override
    public Optional<String> getPath(Object element) {
        Optional<String> result = null;
        if (element instanceof RemoteImage) {
            RemoteImage remoteImage = (RemoteImage) element;
            result = Optional.of(remoteImage.getImagePath());
        } else if (element instanceof RemoteFolder) {
            RemoteFolder remoteFolder = (RemoteFolder) element;
            // Folders give their tree path; for example, a folder "icons" whose parent "proj" has
            // no parent gives "/proj/icons".
            result = Optional.of(remoteFolder.getStringPath());
        }
        return result;
    }

    @Override
    public boolean isImage(Object element) {
        // Only images count; folders, including empty ones, do not.
        return element instanceof RemoteImage;
    }

}
