/* Stand-in for Sirius' SiriusNoteEditPart (Sirius is not served by any registry; no diagram is drawn). */
package org.eclipse.sirius.diagram.ui.internal.edit.parts;

import org.eclipse.gef.GraphicalEditPart;

/** The edit part of a note. */
public interface SiriusNoteEditPart extends GraphicalEditPart {

	/** Refreshes the header that names the linked representation. */
	void refreshDiagramNameCompartmentEditPart();
}
