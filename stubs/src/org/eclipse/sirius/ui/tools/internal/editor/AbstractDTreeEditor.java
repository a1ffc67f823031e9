/* Stand-in for Sirius' AbstractDTreeEditor (Sirius is not served by any registry; no tree or table editor exists). */
package org.eclipse.sirius.ui.tools.internal.editor;

import org.eclipse.sirius.ui.business.api.dialect.DialectEditor;

/** An editor of a tree or table representation. */
public interface AbstractDTreeEditor extends DialectEditor {

	/** Tells the editor of a change, given by its SessionListener code. */
	void notify(int changeKind);
}
