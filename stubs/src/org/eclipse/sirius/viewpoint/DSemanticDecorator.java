/* Stand-in for Sirius' DSemanticDecorator (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.ecore.EObject;

/** An element that stands for a semantic element. */
public interface DSemanticDecorator extends EObject {

	/** Returns the semantic element. */
	EObject getTarget();

	/** Sets the semantic element. */
	void setTarget(EObject target);
}
