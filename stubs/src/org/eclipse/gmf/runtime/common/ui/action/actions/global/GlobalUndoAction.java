/* Stand-in for GMF's GlobalUndoAction (GMF is not served by any registry). */
package org.eclipse.gmf.runtime.common.ui.action.actions.global;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalAction;

/** The undo action of a part, on an undo context. */
public class GlobalUndoAction extends GlobalAction {

	private IUndoContext undoContext;

	/** Sets the undo context the action undoes in. */
	public void setUndoContext(IUndoContext undoContext) {
		this.undoContext = undoContext;
	}

	/** Returns the undo context the action undoes in. */
	public IUndoContext getUndoContext() {
		return undoContext;
	}
}
