/* Stand-in for GMF's DiagramEditPart (GMF is not served by any registry). */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.gef.GraphicalEditPart;

/** The edit part of a whole diagram. */
public interface DiagramEditPart extends GraphicalEditPart {
}
