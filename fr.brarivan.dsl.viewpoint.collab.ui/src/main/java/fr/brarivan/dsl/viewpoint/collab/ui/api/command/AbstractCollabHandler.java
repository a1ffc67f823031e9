/*
 * Adapts a context-menu action into an Eclipse command handler. Each run copies the current
 * structured selection into the wrapped action as a list and then runs the action, so a subclass
 * only has to choose which action to wrap.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.command;

import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.CollabContextMenuAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class AbstractCollabHandler extends AbstractHandler {

    private CollabContextMenuAction action;

    /**
     * @param action
     *            the action which would be executed by this handler
     */
    public AbstractCollabHandler(CollabContextMenuAction action) {
        this.action = action;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        // When the selection is not structured, setSelection is skipped, so the action keeps
        // whatever selection it last received and still runs.
        if (selection instanceof IStructuredSelection) {
            action.setSelection(((IStructuredSelection) selection).toList());
        }

        action.run();
        return null;
    }

}
