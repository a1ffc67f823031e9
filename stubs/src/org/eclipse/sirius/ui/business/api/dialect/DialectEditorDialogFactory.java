/* Stand-in for Sirius' DialectEditorDialogFactory (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.dialect;

import org.eclipse.swt.widgets.Shell;

/** The dialogs a dialect editor shows. */
public interface DialectEditorDialogFactory {

	/** Tells the user that the editor is about to close, its representation being gone. */
	void editorWillBeClosedInformationDialog(Shell parent);
}
