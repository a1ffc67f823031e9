/* Stand-in for Sirius' LogThroughActiveDialectEditorLogListener (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.internal.dialect;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.sirius.ui.business.api.dialect.DialectEditor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Shows the errors logged while a dialect editor is active to the user, with the text of the
 * current error message provider.
 */
public final class LogThroughActiveDialectEditorLogListener implements ILogListener {

	/** The shared listener. */
	public static final LogThroughActiveDialectEditorLogListener INSTANCE = new LogThroughActiveDialectEditorLogListener();

	private ErrorMessageProvider errorMessageProvider = new ErrorMessageProvider();

	private LogThroughActiveDialectEditorLogListener() {
	}

	/** Sets the provider of the messages shown. */
	public void setErrorMessageProvider(ErrorMessageProvider errorMessageProvider) {
		this.errorMessageProvider = errorMessageProvider;
	}

	/** Returns the provider of the messages shown. */
	public ErrorMessageProvider getErrorMessageProvider() {
		return errorMessageProvider;
	}

	/** Goes back to the default provider. */
	public void resetErrorMessageProvider() {
		this.errorMessageProvider = new ErrorMessageProvider();
	}

	@Override
	public void logging(IStatus status, String plugin) {
		Throwable exception = status.getException();
		if (status.getSeverity() != IStatus.ERROR || exception == null || !PlatformUI.isWorkbenchRunning()) {
			return;
		}
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.asyncExec(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IEditorPart editor = window != null && window.getActivePage() != null ? window.getActivePage().getActiveEditor() : null;
			if (editor instanceof DialectEditor) {
				MessageDialog.openError(window.getShell(), editor.getTitle(), errorMessageProvider.apply(exception));
			}
		});
	}
}
