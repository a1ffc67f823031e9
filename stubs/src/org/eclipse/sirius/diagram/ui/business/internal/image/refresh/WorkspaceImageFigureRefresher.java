/* Stand-in for Sirius' WorkspaceImageFigureRefresher (Sirius is not served by any registry; no diagram figure is drawn). */
package org.eclipse.sirius.diagram.ui.business.internal.image.refresh;

/** Refreshes the image figures of the open diagrams. */
public final class WorkspaceImageFigureRefresher {

	private WorkspaceImageFigureRefresher() {
	}

	/** Refreshes the image figures of every open diagram editor: there is no diagram figure here, so nothing to do. */
	public static void refreshOpenedEditors() {
		// No diagram renderer: no figure shows an image.
	}

	/** Refreshes the image figures of a diagram's edit parts. */
	public static void refreshAllEditPart(org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart diagramEditPart) {
		// No diagram renderer: no figure shows an image.
	}
}
