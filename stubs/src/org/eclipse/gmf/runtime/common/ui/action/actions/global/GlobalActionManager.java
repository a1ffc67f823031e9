/* Stand-in for GMF's GlobalActionManager (GMF is not served by any registry). */
package org.eclipse.gmf.runtime.common.ui.action.actions.global;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.gmf.runtime.common.ui.action.global.GlobalAction;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.ui.IWorkbenchPart;

/** Gives the global actions of the parts; every part has an undo action. */
public final class GlobalActionManager {

	private static final GlobalActionManager INSTANCE = new GlobalActionManager();

	private final Map<IWorkbenchPart, GlobalUndoAction> undoActions = new WeakHashMap<>();

	private GlobalActionManager() {
	}

	/** Returns the manager. */
	public static GlobalActionManager getInstance() {
		return INSTANCE;
	}

	/** Returns the action of the part for the global action id, or null. */
	public synchronized GlobalAction getGlobalActionHandler(IWorkbenchPart part, String actionId) {
		// Only undo gets an action here; GMF's manager handles more ids.
		return GlobalActionId.UNDO.equals(actionId) ? undoActions.computeIfAbsent(part, p -> new GlobalUndoAction()) : null;
	}
}
