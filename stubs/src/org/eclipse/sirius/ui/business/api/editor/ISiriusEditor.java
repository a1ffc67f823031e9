/* Stand-in for Sirius' ISiriusEditor (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.editor;

import org.eclipse.ui.IEditorPart;

/** An editor of a Sirius session's content. */
public interface ISiriusEditor extends IEditorPart {
}
