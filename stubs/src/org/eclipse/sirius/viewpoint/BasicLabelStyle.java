/* Stand-in for Sirius' BasicLabelStyle (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.ecore.EObject;

/** The style of a representation element's label. */
public interface BasicLabelStyle extends EObject {
}
