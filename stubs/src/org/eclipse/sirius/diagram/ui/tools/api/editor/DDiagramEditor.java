/* Stand-in for Sirius' DDiagramEditor (Sirius is not served by any registry; no diagram is drawn, so no editor is one). */
package org.eclipse.sirius.diagram.ui.tools.api.editor;

import org.eclipse.sirius.ui.business.api.dialect.DialectEditor;

/** The editor of a diagram representation. */
public interface DDiagramEditor extends DialectEditor {
}
