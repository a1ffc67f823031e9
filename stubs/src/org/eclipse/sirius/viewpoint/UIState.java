/* Stand-in for Sirius' UIState (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint;

import java.util.HashMap;
import java.util.Map;

/** The state of a representation's display, not stored. */
public class UIState {

	private final Map<Object, Object> subDiagramDecorationDescriptors = new HashMap<>();

	/** Returns the cache of the decorations that lead to sub-representations. */
	public Map<Object, Object> getSubDiagramDecorationDescriptors() {
		return subDiagramDecorationDescriptors;
	}
}
