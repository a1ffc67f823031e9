/*
 * One handler serves three commands of the commit information view and dispatches on the command
 * id. Two of them are toggle commands that flip their stored state; the third is a radio command
 * that switches to the option passed as its parameter. After any state change, the active part is
 * refreshed if it is a CommitInfosView. The command state changes even when the refresh is
 * skipped.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.handler;

import fr.brarivan.dsl.viewpoint.collab.ui.api.views.CommitInfosView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RadioState;

public class CommitsToSelectHandler extends AbstractHandler {

    public static final String DISPLAY_RELATED_ELEMENTS_COMMAND_ID = "fr.brarivan.dsl.viewpoint.collab.ui.commit.infos.displayrelatedelements";

    public static final String MERGE_COMMITS_COMMAND_ID = "fr.brarivan.dsl.viewpoint.collab.ui.commit.infos.mergecommits";

    public static final String SELECTION_COMMAND_ID = "fr.brarivan.dsl.viewpoint.collab.ui.commit.infos.selection";

    public static final String SELECTED = "selected";

    public static final String CHILDREN = "children";

    public static final String REPOSITORY = "repository";

    public Object execute(ExecutionEvent event) throws ExecutionException {
        // A command with any other id falls to the empty default, so nothing changes and null is
        // returned.
        switch (event.getCommand().getId()) {

        case SELECTION_COMMAND_ID:
            handleSelection(event);
            break;
        case MERGE_COMMITS_COMMAND_ID:
            handleMergeCommit(event);
            break;
        case DISPLAY_RELATED_ELEMENTS_COMMAND_ID:
            handleRelatedElement(event);
            break;
        default:
        }
        return null;
    }

    private void handleRelatedElement(ExecutionEvent event) throws ExecutionException {
        // Only the stored toggle state changes here. The returned previous value is ignored, and
        // the view gets no value; it is only asked to update.
        HandlerUtil.toggleCommandState(event.getCommand());
        updateCommitHistoryView(event);
    }

    private void handleMergeCommit(ExecutionEvent event) throws ExecutionException {
        HandlerUtil.toggleCommandState(event.getCommand());
        updateCommitHistoryView(event);
    }

    private void handleSelection(ExecutionEvent event) throws ExecutionException {
        Command command = event.getCommand();
        // matchesRadioState is true when the requested parameter equals the current radio state,
        // for example choosing the option that is already selected. The update and the refresh are
        // then both skipped.
        if (command == null || HandlerUtil.matchesRadioState(event)) {
            return;
        }

        // The new value comes from the RadioState parameter. It is stored on the command before
        // the view refresh, so the state is already current when update runs.
        String newState = event.getParameter(RadioState.PARAMETER_ID);
        HandlerUtil.updateRadioState(command, newState);

        updateCommitHistoryView(event);

    }

    private void updateCommitHistoryView(ExecutionEvent event) {
        // Unlike getActivePartChecked, getActivePart does not throw when no part is active. A null
        // or foreign part fails the instanceof check, so no refresh happens.
        final IWorkbenchPart part = HandlerUtil.getActivePart(event);
        if (part instanceof CommitInfosView) {
            CommitInfosView commitView = (CommitInfosView) part;
            commitView.update();
        }

    }

}
