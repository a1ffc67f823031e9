/*
 * Handler that toggles whether the commit information view computes modified representations,
 * handing the new toggle value to the view.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.handler;

import fr.brarivan.dsl.viewpoint.collab.ui.api.views.CommitInfosView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class ComputeModifiedRepresentationOperationHandler extends AbstractHandler {

    public static final String COMMAND_ID = "fr.brarivan.dsl.viewpoint.collab.ui.commit.infos.computemodifiedrep";

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchPart part = HandlerUtil.getActivePartChecked(event);

        // When another part is active nothing happens, not even the toggle, so the command state
        // stays in step with the view's setting.
        if (part instanceof CommitInfosView) {
            CommitInfosView commitView = (CommitInfosView) part;
            commitView.setComputeModifiedRepresentation(!HandlerUtil.toggleCommandState(event.getCommand()));
        }
        return null;
    }
}
