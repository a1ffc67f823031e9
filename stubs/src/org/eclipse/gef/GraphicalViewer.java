/* Stand-in for GEF's GraphicalViewer (GEF is not served by any registry). */
package org.eclipse.gef;

import java.util.Map;

/** A viewer of figures. */
public interface GraphicalViewer {

	/** Returns the edit parts by model element. */
	Map<?, ?> getEditPartRegistry();
}
