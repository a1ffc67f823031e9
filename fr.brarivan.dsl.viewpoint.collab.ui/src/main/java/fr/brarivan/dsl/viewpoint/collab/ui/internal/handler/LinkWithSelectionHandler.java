/*
 * Handler that links or unlinks the commit information view with the workbench selection, passing
 * it the new toggle state of the command.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.handler;

import fr.brarivan.dsl.viewpoint.collab.ui.api.views.CommitInfosView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class LinkWithSelectionHandler extends AbstractHandler {

    public static final String COMMAND_ID = "fr.brarivan.dsl.viewpoint.collab.ui.commit.infos.link";

    public Object execute(ExecutionEvent event) throws ExecutionException {
        CommitInfosView part = (CommitInfosView) HandlerUtil.getActivePartChecked(event);

        // The state before toggling is negated, so a link that was off (false) becomes on, and
        // setSynchronized receives true.
        part.setSynchronized(!HandlerUtil.toggleCommandState(event.getCommand()));
        return null;
    }

}
