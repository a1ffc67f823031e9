/*
 * Closes a Sirius session that uses remote CDO resources as a background job, then informs the
 * user. run derives the project holding the session's file and closes, in order, the UI session,
 * the session's CDO transaction, the session and the repository manager's active transactions. Its
 * finally block always ends the monitor and, on the UI thread, shows the given message in an error
 * dialog unless a network breakdown dialog is open. It also logs the message as an error and
 * refreshes that project in the model explorer. A session with no CDO resources is left open, but
 * the dialog, log and refresh still happen.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.session;

import com.google.common.collect.Iterables;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.net4j.util.lifecycle.LifecycleException;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.common.ui.tools.api.util.EclipseUIUtil;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.sirius.ui.business.api.session.SessionUIManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

public class CloseUISessionsByJob extends Job {

    private Session session;
    private CDORepositoryManager repositoryManager;
    private String message;
    /**
     * Set during run only for a platform resource session file and read afterwards by the UI
     * runnable; it stays null otherwise.
     */
    private IProject sharedModelingProject;

    /**
     * Constructor.
     * 
     * @param session
     *            the session
     * @param repositoryManager
     *            the repository manager
     * @param message
     *            the message
     */
    public CloseUISessionsByJob(Session session, CDORepositoryManager repositoryManager, String message) {
        super(Messages.CloseUISessionsByJob_name);
        this.session = session;
        this.repositoryManager = repositoryManager;
        this.message = message;
    }

    /**
     * Returns OK_STATUS whenever it returns normally; an exception thrown here still passes
     * through the finally block before propagating.
     */
    public IStatus run(IProgressMonitor monitor) {
        try {
            monitor.beginTask(Messages.CloseUISessionsByJob_closeSelectedSessionTaskName, IProgressMonitor.UNKNOWN);
            final Resource sessionResource = session.getSessionResource();
            if (sessionResource != null) {
                final URI sessionResourceURI = sessionResource.getURI();
                // Segment 0 of a platform resource URI is "resource" and segment 1 the project
                // name, so platform:/resource/MyProject/representations.aird yields the project
                // MyProject.
                if (sessionResourceURI.isPlatformResource()) {
                    sharedModelingProject = ResourcesPlugin.getWorkspace().getRoot()
                            .getProject(sessionResourceURI.segment(1));
                }
            }

            // Either a CDO-backed semantic resource or a CDO-backed session resource is enough to
            // treat the session as remote.
            boolean containsRemote = false;
            try {
                final Iterable<CDOResource> remoteDAnalysisResources = Iterables
                        .filter(session.getAllSessionResources(), CDOResource.class);
                final Iterable<CDOResource> remoteSemanticResources = Iterables
                        .filter(session.getSemanticResources(), CDOResource.class);
                containsRemote = remoteSemanticResources.iterator().hasNext()
                        || remoteDAnalysisResources.iterator().hasNext();
            } catch (IllegalStateException e) {
                // The resources cannot be iterated on: assume the session is remote.
                containsRemote = true;
            }

            if (containsRemote) {
                final IEditingSession uiSession = SessionUIManager.INSTANCE.getUISession(this.session);
                if (uiSession != null) {
                    try {
                        // The first close swallows IllegalStateException; the close after the
                        // monitor step has no such handler.
                        uiSession.close(false);
                    } catch (IllegalStateException e) {
                        // Ignore and continue
                    }
                    monitor.worked(1);
                    uiSession.close(false);
                }
                // Failures while closing the transaction are ignored.
                try {
                    final CDOTransaction cdoTransaction = this.repositoryManager
                            .getOrCreateTransaction(this.session);
                    if (cdoTransaction != null) {
                        cdoTransaction.close();
                    }
                } catch (RepositoryConnectionException e) {
                    // Nothing to do.
                } catch (LifecycleException e) {
                    // Nothing to do.
                }
                // The session is closed after its own transaction, and the manager's remaining
                // active transactions are closed last.
                this.session.close(monitor);
                repositoryManager.closeAllActiveTransactions();
            }
        } finally {
            monitor.done();
            // syncExec blocks the job thread until the runnable finishes, which includes waiting
            // for the modal error dialog to be dismissed when it is shown.
            Display.getDefault().syncExec(new Runnable() {

                @Override
                public void run() {
                    /*
                     * Only open the error dialog if a network breakdown dialog
                     * is not already displayed
                     */
                    boolean dialogAlreadyDisplayed = false;
                    final String dialogTitle = Messages.UISiriusRemoteExceptionHandler_networkBreakdownDialogTitle;
                    // An open dialog is recognised only by a shell whose title equals the network
                    // breakdown title, so a differently titled dialog does not suppress this one.
                    for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells()) {
                        if (dialogTitle.equals(shell.getText())) {
                            dialogAlreadyDisplayed = true;
                            break;
                        }
                    }
                    if (!dialogAlreadyDisplayed) {
                        MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                                dialogTitle, message);
                    }
                    // The message is logged even when the dialog is suppressed.
                    CDOSiriusActivator.getDefault().getLog()
                            .log(new Status(Status.ERROR, CDOSiriusActivator.PLUGIN_ID, message));

                    /* Refresh the model explorer on the project of the closed session */
                    final IViewPart view = EclipseUIUtil
                            .getView("org.eclipse.sirius.ui.tools.views.model.explorer"); //$NON-NLS-1$
                    // Anything other than a CommonNavigator, including a null result, skips the
                    // refresh.
                    if (view instanceof CommonNavigator) {
                        final CommonNavigator commonNavigator = (CommonNavigator) view;
                        commonNavigator.getCommonViewer().refresh(sharedModelingProject);
                    }
                }
            });
        }

        return Status.OK_STATUS;
    }
}
