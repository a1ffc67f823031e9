/* Stand-in for Sirius' DiagramPackage (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram;

import org.eclipse.emf.ecore.EReference;
import org.eclipse.sirius.viewpoint.ViewpointPackage;
import org.eclipse.sirius.viewpoint.impl.ViewpointPackageImpl;

/** The features of the diagrams' model (held in the viewpoint package of the stand-in). */
public interface DiagramPackage {

	/** The features. */
	interface Literals {

		/** The layers activated in a diagram. */
		EReference DDIAGRAM__ACTIVATED_LAYERS = ((ViewpointPackageImpl) ViewpointPackage.eINSTANCE).activatedLayers;
	}
}
