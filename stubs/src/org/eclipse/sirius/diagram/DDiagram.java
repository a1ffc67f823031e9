/* Stand-in for Sirius' DDiagram (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram;

import org.eclipse.emf.common.util.EList;
import org.eclipse.sirius.diagram.description.Layer;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DSemanticDecorator;

/** A diagram of a semantic element. */
public interface DDiagram extends DRepresentation, DSemanticDecorator {

	/** Returns the layers activated in the diagram. */
	EList<Layer> getActivatedLayers();
}
