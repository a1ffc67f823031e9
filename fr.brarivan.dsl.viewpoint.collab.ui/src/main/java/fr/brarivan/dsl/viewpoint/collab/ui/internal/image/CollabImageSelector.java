/*
 * Chooses how images are picked for a style. When the style's object belongs to a CDO view, a
 * SharedImageSelectionDialog opens on the active shell and at most one image path is returned, in
 * URI-fragment-encoded form. Any other object goes through the inherited workspace selection with
 * the given selection mode.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

import java.util.Collections;
import java.util.List;

import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.window.Window;
import org.eclipse.sirius.diagram.ui.business.api.image.ImageSelector;
import org.eclipse.sirius.diagram.ui.business.api.image.WorkspaceImageSelector;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Image selector that, for styles held in a CDO repository, lets the user pick an image either from the local
 * workspace or from the remote images of the repository. Other styles use the workspace image selection.
 */
@SuppressWarnings({ "javadoc", "restriction" })
public class CollabImageSelector extends WorkspaceImageSelector implements ImageSelector {

    @Override
    public List<String> selectImages(final EObject eObject, final SelectionMode selectionMode,
            final String currentSelection) {
        // Stays empty when the dialog is cancelled or yields no path, so callers get no image
        // rather than a null list.
        List<String> images = Collections.emptyList();
        if (isSharedStyle(eObject)) {
            // The selection mode is not used on this branch, so a single image is the most that
            // can come back.
            String selectedImage = selectImageInWorkspaceOrRepo(eObject, currentSelection);
            if (selectedImage != null) {
                images = Collections.singletonList(selectedImage);
            }
        } else {
            images = super.selectImages(eObject, selectionMode, currentSelection);
        }
        return images;
    }

    private boolean isSharedStyle(EObject eObject) {
        return CDOUtil.getCDOObject(eObject).cdoView() != null;
    }

    private String selectImageInWorkspaceOrRepo(final EObject eObject, String currentSelection) {
        String imagePath = null;
        final Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
        final SharedImageSelectionDialog dialog = new SharedImageSelectionDialog(shell, eObject, currentSelection);
        if (dialog.open() == Window.OK) {
            imagePath = dialog.getImagePath();
        }
        // An empty path from the dialog is treated like a cancel.
        if (imagePath != null && imagePath.length() == 0) {
            imagePath = null;
        }
        return URI.encodeFragment(imagePath, true);
    }

}
