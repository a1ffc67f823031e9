/* Stand-in for Sirius' Layer (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.description;

import org.eclipse.emf.ecore.EObject;

/** A layer of a diagram description, defined in a viewpoint. */
public interface Layer extends EObject {
}
