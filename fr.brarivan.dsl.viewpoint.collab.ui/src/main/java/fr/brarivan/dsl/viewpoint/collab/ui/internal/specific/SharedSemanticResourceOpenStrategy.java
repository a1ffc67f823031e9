/*
 * Opens CDO resources from the Sirius model explorer on double click. initInstance hooks one
 * shared listener onto the explorer's viewer. doubleClick takes the first selected element and,
 * when it is a CDOResource, runs a progress job in the UI thread that computes a URI and opens an
 * editor on it. getURI rewrites a cdo-scheme URI into a connection URI built from the owning
 * CollaborativeSession's repository configuration, which getRepositoryConfig supplies, adding
 * credentials, a branch and a prefetch parameter. The static navigator field doubles as the flag
 * that initialization has succeeded.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.specific;

import fr.brarivan.dsl.viewpoint.collab.api.CDOAuthenticationManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDOAuthenticationManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.branch.CDOBranchSelectorRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.branch.IBranchSelector;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Optional;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.internal.ui.CDOEditorInputImpl;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.util.CDOURIData;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.net4j.util.security.IPasswordCredentials;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.common.ui.tools.api.util.EclipseUIUtil;
import org.eclipse.sirius.diagram.business.api.query.EObjectQuery;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Listens to double clicks in the model explorer. When a CDO resource is double clicked, it is opened with the
 * default editor registered for its name if there is one, otherwise with the CDO Editor.
 * 
 * 
 */
@SuppressWarnings("restriction")
public final class SharedSemanticResourceOpenStrategy implements IDoubleClickListener {

    private static final SharedSemanticResourceOpenStrategy INSTANCE = new SharedSemanticResourceOpenStrategy();

    /**
     * Set only once the explorer view is found; while it stays null, later initInstance calls
     * search again.
     */
    private static CommonNavigator modelExplorerViewAsNavigator;

    /**
     * Initialize this listener activation on the current model explorer.
     * 
     */
    public static void initInstance() {
        if (modelExplorerViewAsNavigator != null) {
            // this listener has already been initialized.
            return;
        }
        IViewPart modelExplorerView = null;
        IWorkbench workbench = PlatformUI.getWorkbench();
        // Only the first workbench window and its first page are searched, so an explorer open
        // elsewhere is not hooked.
        if (workbench != null && workbench.getWorkbenchWindowCount() > 0) {
            IWorkbenchWindow window = workbench.getWorkbenchWindows()[0];
            if (window != null && window.getPages().length > 0) {
                IWorkbenchPage page = window.getPages()[0];
                if (page != null) {
                    // findView returns null when the explorer is not open in that page, leaving
                    // initialization for a later call.
                    modelExplorerView = window
                            .getPages()[0].findView("org.eclipse.sirius.ui.tools.views.model.explorer"); //$NON-NLS-1$
                }
            }
        }
        if (modelExplorerView != null) {
            // The cast assumes the explorer view is a CommonNavigator, since only its common
            // viewer exposes the double-click hook.
            modelExplorerViewAsNavigator = (CommonNavigator) modelExplorerView;
            modelExplorerViewAsNavigator.getCommonViewer().addDoubleClickListener(INSTANCE);
        }
    }

    @Override
    public void doubleClick(DoubleClickEvent event) {
        // get selected Shared Semantic Resource
        CDOResource sharedResourceToOpen = getSelectedSharedResource(event);
        if (sharedResourceToOpen != null) {
            try {
                Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                IRunnableContext context = new ProgressMonitorDialog(shell);
                IRunnableWithProgress runnable = new IRunnableWithProgress() {

                    @Override
                    public void run(final IProgressMonitor progressMonitor) {
                        // The total is UNKNOWN, so the worked(1) calls below only report progress
                        // and do not fill a bar.
                        progressMonitor.beginTask(
                                MessageFormat.format(
                                        Messages.SharedSemanticResourceOpenStrategy_openResourceTaskNamePattern,
                                        sharedResourceToOpen.getName()),
                                IProgressMonitor.UNKNOWN);
                        // Computing the URI inside the runnable keeps the progress dialog up while
                        // the repository configuration is resolved.
                        URI uri = getURI(sharedResourceToOpen);
                        progressMonitor.worked(1);
                        // The fallback is the CDO editor on the resource's own view, which the
                        // session keeps: the editor does not own it. If the
                        // workbench has a default editor for the resource name (the last URI
                        // segment), that editor opens instead, with a URIEditorInput on the
                        // rewritten URI.
                        String editorID = "org.eclipse.emf.cdo.ui.CDOEditor"; //$NON-NLS-1$
                        IEditorInput editorInput = new CDOEditorInputImpl(sharedResourceToOpen.cdoView(),
                                CDOURIUtil.extractResourcePath(uri), false);
                        // The lookup uses the last URI segment as a file name; for a resource path
                        // folder/model.ecore, it asks for the default editor of model.ecore.
                        IEditorDescriptor defaultEditor = PlatformUI.getWorkbench().getEditorRegistry()
                                .getDefaultEditor(uri.lastSegment());
                        if (defaultEditor != null) {
                            editorID = defaultEditor.getId();
                            editorInput = new URIEditorInput(uri);
                        }
                        progressMonitor.worked(1);
                        try {
                            // An editor that fails to open is logged, not rethrown; the finally
                            // block ends the task either way.
                            IDE.openEditor(EclipseUIUtil.getActivePage(), editorInput, editorID);
                        } catch (PartInitException e) {
                            CDOSiriusUIActivator.getDefault().log(IStatus.ERROR,
                                    Messages.SharedSemanticResourceOpenStrategy_openEditorError, e);
                        } finally {
                            progressMonitor.done();
                        }
                    }
                };
                // fork=false runs the job in the UI thread, where opening an editor must happen;
                // cancelable=false means the job cannot be interrupted by the user.
                context.run(false, false, runnable);
            } catch (InvocationTargetException e) {
                // A RuntimeException cause is rethrown as is so callers see the original; any
                // other cause is wrapped.
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                } else {
                    throw new RuntimeException(e);
                }
            } catch (InterruptedException e) {
                // If cancellable is false, then this exception will never be thrown
                throw new RuntimeException(e);
            }
        }
    }

    private URI getURI(CDOResource sharedResourceToOpen) {
        URI uri = sharedResourceToOpen.getURI();
        // Non-cdo URIs are returned unchanged, as are cdo URIs whose repository configuration
        // cannot be found.
        if ("cdo".equals(uri.scheme())) { //$NON-NLS-1$
            final CDOSession cdoSession = sharedResourceToOpen.cdoView().getSession();
            // The URI data starts from the original URI, and the fields below then overwrite its
            // scheme, authority, repository name and path.
            final CDOURIData data = new CDOURIData(uri);

            RepositoryConfig repositoryConfig = getRepositoryConfig(sharedResourceToOpen);
            if (repositoryConfig != null) {
                data.setScheme(repositoryConfig.getNet4JProtocol());
                data.setAuthority(CDORepositoryManager.getConnectorDescription(
                        repositoryConfig.getConnectionType(), repositoryConfig.getHostLocation()));
                data.setRepositoryName(repositoryConfig.getRepositoryName());

                // The path is rebuilt from every URI segment in order; segments [folder,
                // model.xmi] give folder/model.xmi.
                IPath resourcePath = new Path(""); //$NON-NLS-1$
                for (String segment : uri.segments()) {
                    resourcePath = resourcePath.append(segment);
                }
                data.setResourcePath(resourcePath);
                data.setTransactional(true);

                CDOAuthenticationManager cdoAuthenticationManager = CDOAuthenticationManagerRegistry
                        .getAuthenticationManager(repositoryConfig);
                // Credentials are added only when an authentication manager exists for the
                // configuration and the session has a user id.
                if (cdoAuthenticationManager != null) {
                    if (cdoSession.getUserID() != null) {
                        IPasswordCredentials credentials = cdoAuthenticationManager.getCredentials();
                        String userID = credentials.getUserID();
                        // String.valueOf turns the password's char array into text for the URI
                        // data.
                        String password = String.valueOf(credentials.getPassword());
                        data.setUserName(userID);
                        data.setPassWord(password);
                    }
                }

                // A branch path is set only when a selector is registered for this session and it
                // names a non-null branch.
                Optional<IBranchSelector> branchSelectorOption = CDOBranchSelectorRegistry
                        .getBranchSelector(cdoSession);
                if (branchSelectorOption.isPresent()) {
                    IBranchSelector branchSelector = branchSelectorOption.get();
                    String branchToUse = branchSelector.getBranchToUse(cdoSession);
                    if (branchToUse != null) {
                        data.setBranchPath(new Path(branchToUse));
                    }
                }
                String dataString = data.toString();
                // The prefetch flag joins an existing query with & or starts one with ?; for
                // example, x?a=b becomes x?a=b&prefetch=true and x becomes x?prefetch=true.
                if (dataString.contains("?")) { //$NON-NLS-1$
                    uri = URI.createURI(new StringBuilder(data.toString()).append("&prefetch=true").toString()); //$NON-NLS-1$
                } else {
                    uri = URI.createURI(new StringBuilder(data.toString()).append("?prefetch=true").toString()); //$NON-NLS-1$
                }
            }
        }
        return uri;
    }

    private RepositoryConfig getRepositoryConfig(CDOResource sharedResourceToOpen) {
        // Null is returned unless the resource belongs to a CollaborativeSession whose repository
        // configuration resolves.
        RepositoryConfig repositoryConfig = null;
        final EObjectQuery eObjectQuery = new EObjectQuery(sharedResourceToOpen);

        // EObjectQuery finds the Sirius session that owns the resource.
        final Session session = eObjectQuery.getSession();
        if (session instanceof CollaborativeSession) {
            CollaborativeSession collaborativeSession = (CollaborativeSession) session;
            try {
                repositoryConfig = collaborativeSession.getRepositoryManager().getRepositoryConfiguration();
            } catch (RepositoryConnectionException e) {
                CDOSiriusUIActivator.getDefault().log(IStatus.ERROR,
                        Messages.SharedSemanticResourceOpenStrategy_loadingError, e);
            }
        }
        return repositoryConfig;
    }

    private CDOResource getSelectedSharedResource(DoubleClickEvent event) {
        CDOResource selectedSharedResource = null;
        // Only the first element of a structured selection counts; any other selection kind or
        // element type gives null, and doubleClick then does nothing.
        if (event.getSelection() instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) event.getSelection();
            Object firstElement = structuredSelection.getFirstElement();
            if (firstElement instanceof CDOResource) {
                selectedSharedResource = (CDOResource) firstElement;
            }
        }
        return selectedSharedResource;
    }
}
