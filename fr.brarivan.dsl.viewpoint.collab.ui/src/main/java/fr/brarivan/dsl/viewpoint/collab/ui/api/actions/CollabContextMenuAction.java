package fr.brarivan.dsl.viewpoint.collab.ui.api.actions;

import java.util.Collection;
import java.util.List;

/**
 * An action of the collaborative context menus: it tells which selections it applies to, and runs
 * on the selection it is given.
 */
public interface CollabContextMenuAction {

	/**
	 * Tells whether the action applies to the selected objects.
	 * 
	 * @param selection
	 *            the selected objects
	 * @return true if the menu offers the action
	 */
	boolean isContextMenuActionFor(Collection<Object> selection);

	/**
	 * Gives the action the selection it runs on.
	 * 
	 * @param selectionToSet
	 *            the selected objects
	 */
	void setSelection(List<Object> selectionToSet);

	/** Runs the action on its selection. */
	void run();
}
