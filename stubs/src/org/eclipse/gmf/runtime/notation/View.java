/* Stand-in for GMF's notation View (GMF is not served by any registry). */
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

/** A notation element that shows a model element. */
public interface View extends EObject {

	/** Returns the diagram of the view. */
	Diagram getDiagram();

	/** Returns the shown element. */
	EObject getElement();
}
