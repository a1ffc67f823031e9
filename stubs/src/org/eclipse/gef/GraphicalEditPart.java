/* Stand-in for GEF's GraphicalEditPart (GEF is not served by any registry). */
package org.eclipse.gef;

/** An edit part shown as a figure. */
public interface GraphicalEditPart extends EditPart {
}
