/* Stand-in for Sirius' DRepresentationElementQuery (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.query;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DRepresentationElement;

/** Queries on a representation element. */
public class DRepresentationElementQuery {

	private final DRepresentationElement element;

	/** A query on the element. */
	public DRepresentationElementQuery(DRepresentationElement element) {
		this.element = element;
	}

	/** Returns the representation that contains the element, or null. */
	public DRepresentation getParentRepresentation() {
		EObject container = element.eContainer();
		while (container != null && !(container instanceof DRepresentation)) {
			container = container.eContainer();
		}
		return (DRepresentation) container;
	}
}
