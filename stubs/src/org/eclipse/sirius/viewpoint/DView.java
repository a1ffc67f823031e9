/* Stand-in for Sirius' DView (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.viewpoint.description.Viewpoint;

/** The representations of one viewpoint in an analysis. */
public interface DView extends EObject {

	/** Returns the viewpoint of the view. */
	Viewpoint getViewpoint();

	/** Sets the viewpoint of the view. */
	void setViewpoint(Viewpoint viewpoint);

	/** Returns the descriptors of the view's representations. */
	EList<DRepresentationDescriptor> getOwnedRepresentationDescriptors();
}
