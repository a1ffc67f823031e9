/* Stand-in for Sirius' ImageSelector (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.ui.business.api.image;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/** Lets the user choose the image of a style; contributed through the extension point {@code org.eclipse.sirius.diagram.ui.imageSelector}. */
public interface ImageSelector {

	/** How many images can be chosen. */
	enum SelectionMode {
		/** One image. */
		MONO_SELECTION,
		/** Several images. */
		MULTI_SELECTION
	}

	/**
	 * Lets the user choose images for the element.
	 * 
	 * @return the paths of the chosen images, empty when none is chosen
	 */
	List<String> selectImages(EObject eObject, SelectionMode selectionMode, String currentSelection);
}
