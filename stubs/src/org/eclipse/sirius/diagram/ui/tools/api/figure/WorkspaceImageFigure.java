/* Stand-in for Sirius' WorkspaceImageFigure (Sirius is not served by any registry; no figure is drawn). */
package org.eclipse.sirius.diagram.ui.tools.api.figure;

/** The figure of a workspace image in a diagram. */
public final class WorkspaceImageFigure {

	private WorkspaceImageFigure() {
	}

	/** Tells whether the file extension is that of an SVG image. */
	public static boolean isSvgImage(String fileExtension) {
		return "svg".equalsIgnoreCase(fileExtension); //$NON-NLS-1$
	}
}
