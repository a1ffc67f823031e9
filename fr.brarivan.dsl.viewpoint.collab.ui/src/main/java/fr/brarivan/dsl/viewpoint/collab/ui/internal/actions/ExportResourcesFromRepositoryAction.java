/*
 * Context-menu action that exports a CDO resource from its repository into a local resource. It is
 * offered only when every selected element is a CDOResource, it keeps the first such resource from
 * setSelection, and it is enabled only once one has been found. run wraps the export in a
 * workspace operation shown in a modal progress dialog, looks up the session and repository
 * manager that own the resource, and runs a CDOExporter on that single URI. Connection errors and
 * local-creation errors are logged, not shown to the user.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.actions;

import fr.brarivan.dsl.viewpoint.collab.api.AbstractImporterExporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDOExporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.CollabContextMenuAction;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.internal.WorkbenchImages;

/**
 * Action for the ResourcesExplorer that provide an export functionnality. The action is enabled only
 * when a CDOResource is selected in the Resources Explorer.
 * 
 */
public class ExportResourcesFromRepositoryAction extends Action implements CollabContextMenuAction {

    /**
     * The selected {@link CDOResource} on which the action must be applied.
     */
    private CDOResource cdoResource;

    /**
     * The constructor of {@link ExportResourcesFromRepositoryAction}.
     * 
     * @param actionLabel
     *            the localized label of the action.
     */
    public ExportResourcesFromRepositoryAction(String actionLabel) {
        super(actionLabel);
        setImageDescriptor(WorkbenchImages.getImageDescriptor("IMG_ETOOL_EXPORT_WIZ"));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isContextMenuActionFor(Collection<Object> target) {
        // An empty selection is rejected here; without this check the loop below would leave
        // result true.
        if (target.isEmpty()) {
            return false;
        }
        boolean result = true;
        for (Object currentSelection : target) {
            // Stops at the first element that is not a CDOResource, so a selection of [resource,
            // project] gives false after the second element.
            result = result && currentSelection instanceof CDOResource;
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public void setSelection(List<Object> selection) {
        Iterator<Object> iterator = selection.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (next instanceof CDOResource) {
                // Only the first CDOResource is kept and later ones are ignored. The field is not
                // reset before the loop, so a selection with no resource keeps the previous value.
                this.cdoResource = (CDOResource) next;
                break;
            }
        }
    }

    @Override
    public boolean isEnabled() {
        if (super.isEnabled() && this.cdoResource != null) {
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        // Guards a direct call to run when no resource was recorded, a case that isEnabled already
        // excludes for menu use.
        if (this.cdoResource != null) {
            WorkspaceModifyOperation workspaceModifyOperation = new WorkspaceModifyOperation() {
                @Override
                protected void execute(IProgressMonitor monitor) throws CoreException,
                        InvocationTargetException, InterruptedException {
                    try {
                        // A single unit of work, handed whole to the exporter through the
                        // sub-monitor below.
                        monitor.beginTask(MessageFormat
                                .format(
                                        Messages.ExportResourcesFromRepositoryAction_downloadResourceTaskName,
                                        cdoResource.getName()), 1);
                        // The cast picks the Resource overload of getSession, because a
                        // CDOResource is also an EObject.
                        Session session = SessionManager.INSTANCE.getSession((Resource) cdoResource);
                        CDORepositoryManager repositoryManager = CDORepositoryManagerRegistry.getRepositoryManager(session);

                        CDOExporter cdoExporter = new CDOExporter();
                        cdoExporter.setCommitComment("[Import][Action][Resource] " + cdoResource.getURI());
                        // Exports exactly one URI through the repository manager found above, with
                        // all images and an empty options map.
                        cdoExporter.exportResourcesFromRepository(Collections.singleton(cdoResource.getURI()),
                                repositoryManager, true, AbstractImporterExporter.ImportExportImageMode.ALL,
                                Collections.emptyMap(), new SubProgressMonitor(monitor, 1));
                    } catch (RepositoryConnectionException exception) {
                        CDOSiriusUIActivator.getDefault().log(IStatus.ERROR,
                                Messages.ExportResourcesFromRepositoryAction_connectionError, exception);
                    } catch (CoreException exception) {
                        CDOSiriusUIActivator.getDefault().log(IStatus.ERROR,
                                Messages.ExportResourcesFromRepositoryAction_localResourceCreationError,
                                exception);
                    } finally {
                        // Runs after success and after logged failures alike, so the progress
                        // dialog always sees the task end.
                        monitor.done();
                    }
                }
            };
            try {
                // fork=true runs the operation outside the UI thread, and cancelable=false gives
                // the user no cancel button during the export.
                new ProgressMonitorDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell()).run(true,
                        false, workspaceModifyOperation);
            } catch (InvocationTargetException e) {
                // Exceptions not caught inside execute arrive here wrapped, and they are only
                // logged.
                CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getMessage(), e);
            } catch (InterruptedException e) {
                CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getMessage(), e);
            }
        }
    }
}
