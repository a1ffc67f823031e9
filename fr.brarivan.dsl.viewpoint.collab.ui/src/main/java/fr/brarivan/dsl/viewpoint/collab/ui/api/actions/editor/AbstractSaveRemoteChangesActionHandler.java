package fr.brarivan.dsl.viewpoint.collab.ui.api.actions.editor;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOSiriusUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.common.ui.tools.api.util.EclipseUIUtil;
import org.eclipse.sirius.ecore.extender.business.api.permission.IAuthorityListener;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.eclipse.sirius.ext.base.Option;
import org.eclipse.sirius.ui.business.api.session.SessionEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Abstract handler for Save and commit changes on a local or remote session.
 * 
 */
public abstract class AbstractSaveRemoteChangesActionHandler extends AbstractHandler {

    /**
     * A single listener instance is shared by every handler and attached on each successful
     * repository-manager lookup.
     */
    private static final IAuthorityListener AUTHORITY_LISTENER = new SaveRemoteChangesAuthorityListener();
    
    /**
     * Every constructed handler is held here until dispose(). The authority listener refreshes the
     * command element of each handler in this set.
     */
    static Set<AbstractSaveRemoteChangesActionHandler> activeHandlers = new LinkedHashSet<AbstractSaveRemoteChangesActionHandler>();
    
    /** 
     * Constructor
     */
    public AbstractSaveRemoteChangesActionHandler() {
        activeHandlers.add(this);
    }
    
    @Override
    public boolean isEnabled() {
        // This is the starting result: both the durable-locking and the save-and-commit
        // preferences must be true.
        boolean isEnabled = checkPreferences(); 
        
        try {
            ISelection currentSelection = null;
            IEditorPart activeEditor = EclipseUIUtil.getActiveEditor();
            if (activeEditor != null && activeEditor.getEditorInput() instanceof SessionEditorInput) {
                Session session = ((SessionEditorInput) activeEditor.getEditorInput()).getSession(false);
                if (session instanceof CollaborativeSession && session.isOpen()) {
                    // A null selection makes the session lookup fall back to the active editor's
                    // session.
                    Optional<CDORepositoryManager> activeManager = getCurrentRepositoryManagerIfAny(null);
                    if (activeManager.isPresent()) {
                        // With no repository manager, or when the editor's session is not an open
                        // collaborative one, the result stays at the preference value alone.
                        isEnabled = isEnabled && 
                                !activeManager.get().getCurrentCDOSession().isClosed() &&
                                activeManager.get().getOrCreateTransaction(session).isDirty();
                    }
                }
            } else if(PlatformUI.isWorkbenchRunning() && !PlatformUI.getWorkbench().isClosing() && !PlatformUI.getWorkbench().isStarting()){
                // The selection comes from the active window's selection service, which may differ
                // from the selection that execute receives.
                if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
                    currentSelection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
                    Optional<CDOTransaction> transaction = getOrCreateTransaction(currentSelection);
                    if (transaction.isPresent()) {
                        // With no transaction for the selection, the result stays at the
                        // preference value alone.
                        isEnabled = isEnabled && transaction.get().isDirty();
                    }
                }
            }
            
        } catch (RepositoryConnectionException e) {
            // No connection established -> event not enabled
            isEnabled = false;
        } catch (RuntimeException e) {
            // Catch RuntimeErrors to prevent expanding erroneous situations from corrupted UI
        }
        // A caught runtime exception leaves the result at whatever value it held when the
        // exception was thrown.
        return isEnabled;
    }

    /**
     * Check listened preferences to see if the action should be available. This default
     * implementation checks the DurableLocking and the save and commit decorrelation preferences but
     * design allows subclasses to override and personalize behaviors.
     * 
     * @return {@code true} if all selected preferences are enabled, {@code false} otherwise.
     */
    public boolean checkPreferences() {
        return CDOSiriusActivator.getDefault().getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING)
                && CDOSiriusActivator.getDefault().getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_SAVE_AND_COMMIT_DECORELATION);
    }
    
    /**
     * Find current repository manager. If an editor is selected, assume that it is a collaborative
     * session that should be synchronized.
     * 
     * @return Current repository manager, if any currently focused, else empty.
     */
    public static Optional<CDORepositoryManager> getCurrentRepositoryManagerIfAny() {
        ISelection currentSelection = null;
        IWorkbench workbench = PlatformUI.getWorkbench();
        // With no workbench window open, the result is empty without consulting any selection or
        // editor.
        if (workbench != null && workbench.getWorkbenchWindowCount() > 0) {
            IWorkbenchPage activePage = EclipseUIUtil.getActivePage();
            if (activePage != null) {
                // A missing active page leaves the selection null, which makes the lookup fall
                // back to the active editor.
                currentSelection = activePage.getSelection();
            }
            return getCurrentRepositoryManagerIfAny(currentSelection);
        } else {
            return Optional.empty();
        }
    }

    public static Optional<CDORepositoryManager> getCurrentRepositoryManagerIfAny(ISelection selection) {
        Optional<CDORepositoryManager> repoManager = Optional.empty();
        
        Optional<Session> currentSession = getCurrentSession(selection);
        if (currentSession.isPresent() && currentSession.get() instanceof CollaborativeSession) {
            try {
                // Both a connection failure and a null manager give an empty result.
                repoManager = Optional.ofNullable(CDORepositoryManagerRegistry.getRepositoryManager(currentSession.get()));
            } catch (RepositoryConnectionException e) {
                // No repository manager
            }
            
            if (repoManager.isPresent()) {
                // The authority listener is added to the session's resource-set authority each
                // time a manager is found, so lock changes there trigger a refresh of handler
                // enablement.
                IPermissionAuthority permissionAuthority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(currentSession.get().getTransactionalEditingDomain().getResourceSet());
                permissionAuthority.addAuthorityListener(AUTHORITY_LISTENER);
            }
        }
        
        return repoManager;
    }

    /**
     * Get current session, if any.
     * 
     * @return The current session, if any, empty else.
     *
     * @see {@link #getCurrentSession(ISelection)}
     */
    public static Optional<Session> getCurrentSession() {
        Optional<Session> sessionOption = Optional.empty();

        IEditorPart activeEditor = EclipseUIUtil.getActiveEditor();
        if (activeEditor != null && activeEditor.getEditorInput() instanceof SessionEditorInput) {
            SessionEditorInput sessionEditorInput = (SessionEditorInput) activeEditor.getEditorInput();
            try {
                Session session = sessionEditorInput.getSession(false);
                if (session != null) {
                    sessionOption = Optional.of(session);
                }
            } catch (IllegalStateException e) {
                // Occurs when the ModelingProject associated with the editorInput is closed 
            }
        }
        return sessionOption;
    }
    
    /**
     * Get current session from selection, if any. A selection can be either a {@link IProject}, a
     * semantic {@link EObject} or a diagram element. If the selection is empty or its content does
     * not correspond to {@link EObject}, then returns the session of the active editor if any. If
     * this also does not correspond to any session then return {@link Optional#empty()}
     * 
     * @param selection
     *            selection in the current dialect.
     * @return The current session, if any.
     * 
     * @see {@link #getCurrentSession()}
     */
    public static Optional<Session> getCurrentSession(ISelection selection) {
        Optional<Session> session = Optional.empty();
        
        try {
            // Only a non-empty StructuredSelection is examined, and only its first element is
            // used.
            if (selection != null && !selection.isEmpty() && selection instanceof StructuredSelection) {
                StructuredSelection structuredSelection = (StructuredSelection) selection;
                if (structuredSelection.getFirstElement() instanceof IProject) {
                    Option<ModelingProject> modelingProject = ModelingProject.asModelingProject((IProject) structuredSelection.getFirstElement());
                    if (modelingProject.some()) {
                        session = Optional.ofNullable(modelingProject.get().getSession());
                    }
                } else {
                    CDOObject semanticElement = CDOSiriusUtil.getSemanticCDOObject(structuredSelection.getFirstElement());
                    // An element is accepted if it is NEW or if its view is still open. This
                    // prevents a diagram element left over from a closed editor from resolving a
                    // session.
                    if (semanticElement != null && (semanticElement.cdoState() == CDOState.NEW || (semanticElement.cdoView() != null && !semanticElement.cdoView().isClosed()))) {
                        // Check that session is effectively open (DiagramElement selection on a
                        // closed editor -> still present)
                        session = Optional.ofNullable(SessionManager.INSTANCE.getSession(semanticElement));
                    }
                }
            }
            // When the selection yields no session, the active editor's session is used.
            if (!session.isPresent()) {
                session = getCurrentSession();
            }
        } catch (IllegalStateException e) {
            // Occurs when the ModelingProject associated with the editorInput is closed
        }
        return session;
    }

    public static Optional<CDOTransaction> getOrCreateTransaction(ISelection selection) throws RepositoryConnectionException {
        // The session is resolved twice from the same selection: once inside this call and once on
        // the next line. A transaction is returned only when both lookups succeed.
        Optional<CDORepositoryManager> activeRepoManager = getCurrentRepositoryManagerIfAny(selection);
        
        Optional<Session> session = getCurrentSession(selection);
        
        Optional<CDOTransaction> transaction = Optional.empty();
        
        if (activeRepoManager.isPresent() && session.isPresent()) {
            transaction = Optional.of(activeRepoManager.get().getOrCreateTransaction(session.get()));
        }
        
        return transaction;
    }
    
    public void dispose() {
        // Without this call, the handler stays in the static set and keeps being refreshed after
        // it is no longer used.
        activeHandlers.remove(this);
    }
    
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
        Optional<Session> currentSession = getCurrentSession(currentSelection);
        // Enablement is re-checked at execution time, and that check uses the workbench selection
        // rather than the event selection.
        if (currentSession.isPresent() && currentSession.get() instanceof CollaborativeSession && isEnabled()) {
            saveRemoteChanges((CollaborativeSession) currentSession.get());
        }
        return null;
    }
    
    /**
     * Do some specific stuff to save and commit the changes to a local or remote session.
     * @param collabSession The collaborative session to save and commit.
     */
    protected abstract void saveRemoteChanges(CollaborativeSession collabSession);
    
    /**
     * AuthorityListener fired when acquiring and releasing locks on semantic {@link EObject}s in
     * order to recheck action handler enablement.
     *
     */
    private static class SaveRemoteChangesAuthorityListener implements IAuthorityListener {
        
        @Override
        public void notifyIsLocked(EObject instance) {
            updateActiveHandlersEnablement(Collections.singletonList(instance));
        }

        @Override
        public void notifyIsReleased(EObject instance) {
            updateActiveHandlersEnablement(Collections.singletonList(instance));
        }

        @Override
        public void notifyIsLocked(Collection<EObject> instances) {
            updateActiveHandlersEnablement(instances);
        }

        @Override
        public void notifyIsReleased(Collection<EObject> instances) {
            updateActiveHandlersEnablement(instances);
        }

        /**
         * Triggers the reevaluation of active handlers' {@link #isEnabled()} method in order to
         * update handlers state if the provided instances concern CDO objects
         * 
         * @param instances
         *            {@link EObject}s that have been locked or released.
         */
        private void updateActiveHandlersEnablement(Collection<EObject> instances) {
            // A refresh is triggered only when at least one instance maps to a CDO object. An
            // empty collection triggers nothing.
            boolean isConcerningRemoteObject = false;
            for (EObject instance : instances) {
                if (CDOUtil.getCDOObject(instance) != null) {
                    isConcerningRemoteObject = true;
                    break;
                }
            }
            
            if (isConcerningRemoteObject) {
                // The refresh is deferred to the UI thread, which runs it later.
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        for(AbstractSaveRemoteChangesActionHandler handler : activeHandlers) {
                            ICommandService commandService = PlatformUI.getWorkbench().getService(
                                    ICommandService.class);
                            // The element refresh uses the concrete handler class name as the
                            // command id, so only a command whose id matches that name is
                            // refreshed.
                            commandService.refreshElements(handler.getClass().getName(), null);
                        }
                    }
                });
                
            }
        }
    }
}
