/* Stand-in for Sirius' DAnalysisSessionEObject (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;

/** A session on analyses, seen as a model element. */
public interface DAnalysisSessionEObject {

	/** Returns the resources of the controlled parts of the models. */
	EList<Resource> getControlledResources();
}
