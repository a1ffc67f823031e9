/*
 * Takes the current selection from the execution event and opens the rename dialog on its first
 * element when that element is a CDO resource; otherwise the command does nothing.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.handler;

import fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.RenameCDOResourceDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Renames the CDO resource selected in the CDO sessions view with the
 * {@link RenameCDOResourceDialog}; shown where the property tester's "isRenameVisible" holds.
 */
public class RenameCDOResourceHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        // Only the first element counts: in a multiple selection, a CDO resource after the first
        // is ignored, and a first element of another type means no dialog opens.
        if (selection instanceof IStructuredSelection
                && ((IStructuredSelection) selection).getFirstElement() instanceof CDOResource) {
            new RenameCDOResourceDialog((CDOResource) ((IStructuredSelection) selection).getFirstElement(),
                    HandlerUtil.getActiveShell(event)).open();
        }
        // The handler produces no result value, whether or not the dialog was shown.
        return null;
    }
}
