/* Stand-in for Sirius' RepresentationExtensionDescription (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint.description;

import org.eclipse.emf.ecore.EObject;

/** The extension of a representation description by a viewpoint. */
public interface RepresentationExtensionDescription extends EObject {
}
