/* Stand-in for Sirius' DRepresentationElement (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** An element of a representation, showing semantic elements. */
public interface DRepresentationElement extends DSemanticDecorator {

	/** Returns the semantic elements the element shows. */
	EList<EObject> getSemanticElements();
}
