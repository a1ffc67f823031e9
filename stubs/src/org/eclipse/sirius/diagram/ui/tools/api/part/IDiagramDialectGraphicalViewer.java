/* Stand-in for Sirius' IDiagramDialectGraphicalViewer (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.ui.tools.api.part;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;

/** The graphical viewer of a diagram editor. */
public interface IDiagramDialectGraphicalViewer extends GraphicalViewer {

	/** Returns the edit parts of the given type that show the element. */
	<T extends EditPart> List<T> findEditPartsForElement(EObject element, Class<T> editPartClass);
}
