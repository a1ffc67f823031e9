/* Stand-in for Sirius' DialectEditor (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.dialect;

import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.ui.business.api.editor.ISiriusEditor;

/** An editor of one representation. */
public interface DialectEditor extends ISiriusEditor {

	/** Returns the edited representation. */
	DRepresentation getRepresentation();

	/** Returns the factory of the editor's dialogs. */
	DialectEditorDialogFactory getDialogFactory();
}
