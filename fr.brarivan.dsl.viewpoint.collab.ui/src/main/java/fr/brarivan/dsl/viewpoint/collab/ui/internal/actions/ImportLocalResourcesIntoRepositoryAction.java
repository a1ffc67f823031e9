/*
 * Imports workspace resources chosen by the user into the collaborative repository of the selected
 * session. run first shows a resource dialog. It then hands the chosen URIs to a
 * WorkspaceModifyOperation, which runs in a non-cancelable progress dialog on a background thread.
 * The operation looks up the repository manager for the session, builds a commit comment that
 * lists every resource, and delegates the upload to CDOImporter. Connection, commit and resource
 * errors are logged, not rethrown.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.actions;

import fr.brarivan.dsl.viewpoint.collab.api.CDOImporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.ui.dialogs.ResourceDialog;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.internal.WorkbenchImages;

public class ImportLocalResourcesIntoRepositoryAction extends AbstractCollabContextMenuAction {

    public ImportLocalResourcesIntoRepositoryAction(final String text) {
        // The image is the workbench's own import wizard icon, looked up by its registry key.
        super(text, WorkbenchImages.getImageDescriptor("IMG_ETOOL_IMPORT_WIZ"));

    }

    @Override
    public void run() {
        final ResourceDialog selectResourceDialog = new ResourceDialog((Shell)null,
                Messages.ImportLocalResourcesIntoRepositoryAction_resourceSelectionDialogTitle, SWT.OPEN);
        // Cancelling or closing the dialog ends the action with nothing imported.
        if (selectResourceDialog.open() != Window.OK) {
            return;
        }

        final List<URI> uris = selectResourceDialog.getURIs();
        WorkspaceModifyOperation workspaceModifyOperation = new WorkspaceModifyOperation() {

            @Override
            protected void execute(final IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
                try {
                    // The task is sized at one unit per URI, and the whole amount goes to the
                    // sub-monitor below, so the importer's progress fills the entire bar.
                    monitor.beginTask(Messages.ImportLocalResourcesIntoRepositoryAction_uploadResourceTaskName, uris.size());
                    CDORepositoryManager repositoryManager = CDORepositoryManagerRegistry.getRepositoryManager(selectedCollaborativeSession);
                    // Without a manager for the session nothing is imported and nothing is logged,
                    // though the finally block still completes the monitor.
                    if (repositoryManager != null) {
                        CDOImporter cdoImporter = new CDOImporter();
                        final StringBuilder resourcesInfo = new StringBuilder();
                        for (URI uri : uris) {
                            // Each resource adds a space, its decoded platform path and a line
                            // break, so two files give the prefix followed by " /p/a.ecore" and "
                            // /p/b.ecore" on separate lines.
                            resourcesInfo.append(" ").append(uri.toPlatformString(true)).append("\n");
                        }
                        cdoImporter.setCommitComment(new StringBuilder("[Export][Action][Resource]").append(resourcesInfo.toString())
                                .toString());
                        // Wrapping the list in a HashSet drops a URI picked twice and does not
                        // keep the dialog's order.
                        cdoImporter.importLocalFilesIntoRepository(new HashSet<URI>(uris), repositoryManager, true,
                                Collections.<Object, Object> emptyMap(), new SubProgressMonitor(monitor, uris.size()));
                    }
                    
                } catch (RepositoryConnectionException exception) {
                    CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, Messages.ImportLocalResourcesIntoRepositoryAction_connectionError, exception);
                } catch (CommitException exception) {
                    CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, Messages.ImportLocalResourcesIntoRepositoryAction_commitError, exception);
                } catch (CoreException exception) {
                    CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, Messages.ImportLocalResourcesIntoRepositoryAction_invalidResourceError, exception);
                } finally {
                    monitor.done();
                }
            }
        };

        try {
            // Passing true forks the operation off the UI thread and false hides the cancel
            // button. Anything execute lets escape arrives wrapped in an InvocationTargetException
            // and is only logged below.
            new ProgressMonitorDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell()).run(true, false, workspaceModifyOperation);
        } catch (InvocationTargetException e) {
            CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getMessage(), e);
        } catch (InterruptedException e) {
            CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getMessage(), e);
        }

    }
}
