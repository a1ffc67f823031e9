package fr.brarivan.dsl.viewpoint.collab.ui.api.actions;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * An action of the collaborative context menus, run on the current selection.
 */
public interface CollabContextMenuAction extends IAction {

    /**
     * Tells whether the action is offered for the selected elements.
     * 
     * @param target
     *            the selected elements
     * @return true if the action applies to them
     */
    boolean isContextMenuActionFor(Collection<Object> target);

    /**
     * Gives the action the selected elements it runs on.
     * 
     * @param selection
     *            the selected elements
     */
    void setSelection(List<Object> selection);
}
