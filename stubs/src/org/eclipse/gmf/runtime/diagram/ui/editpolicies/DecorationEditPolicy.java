/* Stand-in for GMF's DecorationEditPolicy (GMF is not served by any registry). */
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.EditPolicy;

/** Shows the decorations of an edit part. */
public interface DecorationEditPolicy extends EditPolicy {

	/** Refreshes the decorations. */
	void refresh();
}
