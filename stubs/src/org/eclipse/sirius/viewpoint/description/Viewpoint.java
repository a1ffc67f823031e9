/* Stand-in for Sirius' Viewpoint (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint.description;

import org.eclipse.emf.ecore.EObject;

/** A viewpoint: a named set of representation descriptions. */
public interface Viewpoint extends EObject {

	/** Returns the name of the viewpoint. */
	String getName();

	/** Sets the name of the viewpoint. */
	void setName(String name);
}
