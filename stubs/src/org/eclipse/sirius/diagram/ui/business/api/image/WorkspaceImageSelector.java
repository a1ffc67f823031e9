/* Stand-in for Sirius' WorkspaceImageSelector (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.ui.business.api.image;

import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

/** Chooses an image of the workspace, in an {@link ImageSelectionDialog}. */
public class WorkspaceImageSelector implements ImageSelector {

	@Override
	public List<String> selectImages(EObject eObject, SelectionMode selectionMode, String currentSelection) {
		ImageSelectionDialog dialog = new ImageSelectionDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
				eObject, false, currentSelection);
		if (dialog.open() == Window.OK && dialog.getImagePath() != null) {
			return Collections.singletonList(dialog.getImagePath());
		}
		return Collections.emptyList();
	}
}
