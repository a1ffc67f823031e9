/* Stand-in for Sirius' DialectEditorDialogFactory (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.dialect;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** The dialogs a dialect editor shows. */
public interface DialectEditorDialogFactory {

	/** Tells the user that the editor is about to close, its representation being gone. */
	void editorWillBeClosedInformationDialog(Shell parent);

	/** Tells the user of an event of the severity (an {@link IStatus} severity), in a message dialog. */
	default void informUserOfEvent(int severity, String message) {
		int kind = severity == IStatus.ERROR ? MessageDialog.ERROR
				: severity == IStatus.WARNING ? MessageDialog.WARNING : MessageDialog.INFORMATION;
		Display.getDefault().asyncExec(() -> MessageDialog.open(kind, Display.getDefault().getActiveShell(), "", message, 0)); //$NON-NLS-1$
	}
}
