/*
 * Opens the shared image dialog for the collaborative session that the inherited getValidSession
 * returns, parented on the workbench's active shell.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.handler;

import fr.brarivan.dsl.viewpoint.collab.ui.api.command.AbstractSharedProjectHandler;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.image.SharedImageSelectionDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This handler opens the {@link SharedImageSelectionDialog}, allowing to manage the shared images associated to
 * the selected shared project.
 */
public class ManageImagesHandler extends AbstractSharedProjectHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        Session collaborativeOpenedSession = getValidSession();
        // A null session means no dialog is opened, and the command ends without any message to
        // the user.
        if (collaborativeOpenedSession != null) {
            // The active shell can be null when no workbench window has focus; the dialog then
            // opens without a parent shell.
            Shell currentShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
            SharedImageSelectionDialog sharedImageSelectionDialog = new SharedImageSelectionDialog(
                    currentShell, collaborativeOpenedSession);
            sharedImageSelectionDialog.open();
        }
        return null;
    }

}
