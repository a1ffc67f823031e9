/* Stand-in for Sirius' DDiagramElement (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram;

import org.eclipse.sirius.viewpoint.DRepresentationElement;

/** An element of a diagram. */
public interface DDiagramElement extends DRepresentationElement {
}
