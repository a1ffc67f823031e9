/* Stand-in for Sirius' ImageSelectorService (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.ui.business.api.image;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.diagram.ui.business.api.image.ImageSelector.SelectionMode;
import org.eclipse.sirius.tools.api.SiriusPlugin;

/** Chooses the image of a style with the image selector contributed to {@link #EXTENSION_POINT_ID}, or else the workspace one. */
public final class ImageSelectorService {

	/** The extension point of the image selectors. */
	public static final String EXTENSION_POINT_ID = "org.eclipse.sirius.diagram.ui.imageSelector"; //$NON-NLS-1$

	/** The shared service. */
	public static final ImageSelectorService INSTANCE = new ImageSelectorService();

	private ImageSelectorService() {
	}

	/** Lets the user choose images for the element with the contributed selector; returns their paths, empty when none is chosen. */
	public List<String> selectImages(EObject eObject, SelectionMode selectionMode, String currentSelection) {
		return getImageSelector().selectImages(eObject, selectionMode, currentSelection);
	}

	private ImageSelector getImageSelector() {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				return (ImageSelector) element.createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException e) {
				SiriusPlugin.getDefault().getLog().log(e.getStatus());
			}
		}
		return new WorkspaceImageSelector();
	}
}
