/*
 * Opens the commit information view and refreshes it. For the dedicated show-in command the view
 * is updated from the current selection, while any other command bound to this handler forces a
 * plain refresh. A failure to open the view is logged, not rethrown.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.command;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.views.CommitInfosView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class ShowCommitInfosHandler extends AbstractHandler {

    /**
     * Command id that selects the selection-based update path in execute.
     */
    private static final String SHOW_IN_COMMAND_ID = "fr.brarivan.dsl.viewpoint.collab.ui.commit.infos";
    
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        try {
            ISelection selection = HandlerUtil.getCurrentSelection(event);            
            // showView opens the view or brings an already open instance to the front, so repeated
            // runs reuse the same view.
            CommitInfosView view = (CommitInfosView)window.getActivePage().showView(CommitInfosView.ID);
            
            // The command id distinguishes the two bindings of this single handler.
            String commandId = event.getCommand().getId();
            if (SHOW_IN_COMMAND_ID.equals(commandId)) {
                view.update(selection);
            } else {
                view.forceUpdate();
            }
        } catch (PartInitException e) {
            CDOSiriusUIActivator.getDefault().getLog().log(new Status(IStatus.ERROR, CDOSiriusUIActivator.ID, Messages.ShowCommitInfosHandler_commitInfosViewOpeningError));
        }
        
        // Returns null for both update paths and after a logged opening failure.
        return null;
    }

}
