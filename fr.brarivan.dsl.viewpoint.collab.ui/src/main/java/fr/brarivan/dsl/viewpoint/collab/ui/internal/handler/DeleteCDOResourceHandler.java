/*
 * Deletes a CDO resource selected in the CDO sessions view after the user confirms. The command is
 * enabled only when exactly one resource is selected and it was opened through a transaction. On
 * execution, the handler reads the current workbench selection and runs the deletion in a progress
 * dialog on a background thread. Failures are logged rather than reported to the caller.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.handler;

import fr.brarivan.dsl.viewpoint.collab.internal.util.CDOResourceUtil;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.sirius.common.ui.tools.api.util.EclipseUIUtil;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

public class DeleteCDOResourceHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();

        // Yes is button 0 and is also the default button, so pressing Enter confirms the deletion.
        MessageDialog messageDialog = new MessageDialog(shell, Messages.DeleteCDOResourceHandler_dialogTitle, null,
                Messages.DeleteCDOResourceHandler_confirmationRequest, MessageDialog.QUESTION, new String[] {
                        IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
        // open returns the index of the pressed button. No, or closing the dialog, gives another
        // value and nothing is deleted.
        if (messageDialog.open() == 0) {
            // The selection is taken from the workbench window, not from the event; isEnabled has
            // checked that it holds a single CDOResource.
            ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService()
                    .getSelection();
            if (selection instanceof IStructuredSelection) {
                // Only the first element is used. Any element that is not a CDOResource would
                // throw ClassCastException here.
                final CDOResourceUtil cdoResourceUtil = new CDOResourceUtil(
                        (CDOResource) ((IStructuredSelection) selection).getFirstElement());
                try {
                    // fork=true runs performDelete off the UI thread, and cancelable=false
                    // disables cancelling. run blocks until the deletion ends.
                    new ProgressMonitorDialog(shell).run(true, false, new IRunnableWithProgress() {

                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            cdoResourceUtil.performDelete(monitor);

                        }
                    });
                } catch (InvocationTargetException e) {
                    CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getLocalizedMessage(), e);
                } catch (InterruptedException e) {
                    CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getLocalizedMessage(), e);
                }

            }
        }
        return null;
    }

    @Override
    public boolean isEnabled() {
        // Every path that fails a check ends at the final false: no active page, another active
        // part, zero or several selected elements, or a non-resource element.
        IWorkbenchPage activePage = EclipseUIUtil.getActivePage();
        if (activePage != null) {
            IWorkbenchPartReference partReference = activePage.getActivePartReference();
            if (partReference != null && "org.eclipse.emf.cdo.ui.CDOSessionsView".equals(partReference.getId())) {

                ISelection currentSelection = activePage.getSelection();

                if (currentSelection instanceof IStructuredSelection && ((IStructuredSelection) currentSelection).size() == 1) {
                    Object firstElement = ((IStructuredSelection) currentSelection).getFirstElement();
                    if (firstElement instanceof CDOResource) {
                        // A resource read through a plain CDOView gives false, because only a
                        // CDOTransaction can commit the deletion.
                        return ((CDOResource) firstElement).cdoView() instanceof CDOTransaction;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isHandled() {
        // Always reports a handler as present, so isEnabled alone decides whether the command can
        // run.
        return true;
    }
}
