/*
 * Command handler that switches the filter of the active commit information view on or off. It
 * toggles the command's toggle state and passes the resulting value to the view.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.handler;

import fr.brarivan.dsl.viewpoint.collab.ui.api.views.CommitInfosView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class ChangesActivateFilterHandler extends AbstractHandler {

    public static final String COMMAND_ID = "fr.brarivan.dsl.viewpoint.collab.ui.commit.infos.filter.activation";

    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Throws ExecutionException when no part is active, and ClassCastException when the active
        // part is not a CommitInfosView.
        CommitInfosView part = (CommitInfosView) HandlerUtil.getActivePartChecked(event);

        // toggleCommandState returns the state before toggling, so negating it gives the new
        // state. For example, a stored false becomes true and the filter is switched on.
        part.setFilterActivation(!HandlerUtil.toggleCommandState(event.getCommand()));
        return null;
    }

}
