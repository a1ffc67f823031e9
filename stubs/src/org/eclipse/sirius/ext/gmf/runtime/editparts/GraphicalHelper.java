/* Stand-in for Sirius' GraphicalHelper (Sirius is not served by any registry; no diagram is drawn). */
package org.eclipse.sirius.ext.gmf.runtime.editparts;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;

/** Reads the display of edit parts. */
public final class GraphicalHelper {

	private GraphicalHelper() {
	}

	/** Returns the zoom of the part's viewer: 1 without a drawn viewer. */
	public static double getZoom(EditPart part) {
		// Fixed at 1 in this stub whatever the part, unlike Sirius, which reads the zoom of the
		// part's viewer.
		return 1.0d;
	}

	/** Returns the scroll of the part's viewer: none without a drawn viewer. */
	public static Point getScrollSize(EditPart part) {
		return new Point(0, 0);
	}
}
