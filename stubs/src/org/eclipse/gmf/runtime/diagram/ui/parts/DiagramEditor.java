/* Stand-in for GMF's DiagramEditor (GMF is not served by any registry; no diagram is drawn). */
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorPart;

/** An editor of a GMF diagram. */
public interface DiagramEditor extends IEditorPart {

	/** Returns the edited diagram. */
	Diagram getDiagram();

	/** Returns the store of the viewer's settings (zoom, scroll). */
	IPreferenceStore getWorkspaceViewerPreferenceStore();

	/** Returns the edit part of the diagram. */
	DiagramEditPart getDiagramEditPart();
}
