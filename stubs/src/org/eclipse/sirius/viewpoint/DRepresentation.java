/* Stand-in for Sirius' DRepresentation (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.ecore.EObject;

/** A representation (diagram, table, tree) of semantic elements. */
public interface DRepresentation extends EObject {

	/** Returns the name. */
	String getName();

	/** Sets the name. */
	void setName(String name);

	/** Returns the state of the representation's display, not stored. */
	UIState getUiState();
}
