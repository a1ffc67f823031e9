/* Stand-in for Sirius' RepresentationDescription (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint.description;

import org.eclipse.emf.ecore.EObject;

/** The description of a kind of representation, in a viewpoint specification. */
public interface RepresentationDescription extends EObject {
}
