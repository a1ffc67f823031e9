/*
 * Command handler that switches the active commit information view between tree and flat display.
 * It passes the new toggle state of the command to the view.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.handler;

import fr.brarivan.dsl.viewpoint.collab.ui.api.views.CommitInfosView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class ChangesTreeViewHandler extends AbstractHandler {

    public static final String COMMAND_ID = "fr.brarivan.dsl.viewpoint.collab.ui.commit.infos.treeviewer";

    public Object execute(ExecutionEvent event) throws ExecutionException {

        // Fails with ExecutionException when no part is active, and with ClassCastException when
        // the active part is another kind of view.
        CommitInfosView part = (CommitInfosView) HandlerUtil.getActivePartChecked(event);

        // The previous toggle value is negated to get the new one. For example, if the toggle was
        // true before the call, setTreeView receives false.
        part.setTreeView(!HandlerUtil.toggleCommandState(event.getCommand()));

        return null;
    }

}
