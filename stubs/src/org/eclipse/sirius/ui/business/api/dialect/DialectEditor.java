/* Stand-in for Sirius' DialectEditor (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.dialect;

import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.ui.IEditorPart;

/** An editor of one representation. */
public interface DialectEditor extends IEditorPart {

	/** Returns the edited representation. */
	DRepresentation getRepresentation();
}
