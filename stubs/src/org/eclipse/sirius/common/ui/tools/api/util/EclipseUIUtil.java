/* Stand-in for Sirius's EclipseUIUtil (Sirius is not served by any registry). */
package org.eclipse.sirius.common.ui.tools.api.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** Reaches the workbench's active parts. */
public final class EclipseUIUtil {

	private EclipseUIUtil() {
	}

	/** Returns the active page of the active workbench window, or null when there is none. */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
		return window == null ? null : window.getActivePage();
	}

	/** Returns the active editor of the active page, or null when there is none. */
	public static IEditorPart getActiveEditor() {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.getActiveEditor();
	}

	/** Runs the runnable in the UI thread: at once from that thread, else waiting for it. */
	public static void displaySyncExec(Runnable runnable) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		if (Display.getCurrent() == display) {
			runnable.run();
		} else {
			display.syncExec(runnable);
		}
	}

	/** Returns the view of the ID in the active page, or null when it is not open. */
	public static org.eclipse.ui.IViewPart getView(String viewId) {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.findView(viewId);
	}
}
