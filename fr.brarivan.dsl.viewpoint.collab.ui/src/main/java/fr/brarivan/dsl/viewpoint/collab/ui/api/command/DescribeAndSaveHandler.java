/*
 * Saves the dirty parts of the collaborative session in focus, asking the user here for a commit
 * description only when the description-on-commit preference is off. getCurrentSession finds the
 * session through the active editor and falls back to the active window's selection; it keeps the
 * session only if it is collaborative. isEnabled also requires that session to be dirty. execute
 * gathers the dirty saveables of the session's UI session, stores the description, forces
 * commit-on-save and passes the list to doSave, which runs the saves on the UI thread.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.command;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.editor.AbstractSaveRemoteChangesActionHandler;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.session.CollabSessionSavingService;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionStatus;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.sirius.ui.business.api.session.SessionUIManager;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.internal.SaveableHelper;

/**
 * Command to both describe and save a Collaborative Session
 */
public class DescribeAndSaveHandler extends AbstractHandler {

    /**
     * One saving service per handler instance, used both to ask for the commit description and to
     * store it on the session.
     */
    private CollabSessionSavingService collabSessionSavingService = new CollabSessionSavingService();

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.core.commands.AbstractHandler#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        // The base enablement is checked first, and the session lookup then runs every time
        // enablement is queried.
        if (super.isEnabled()) {
            CollaborativeSession currentSession = getCurrentSession();
            if (currentSession != null && currentSession.getStatus() == SessionStatus.DIRTY) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        CollaborativeSession session = getCurrentSession();
        if (session != null) {
            IEditingSession uiSession = SessionUIManager.INSTANCE.getUISession(session);
            // Only a UI session that exposes saveables can be saved; otherwise the command does
            // nothing.
            if (uiSession instanceof ISaveablesSource) {
                // The list is filtered to dirty saveables here, and doSave checks dirtiness again
                // just before each save.
                final List<Saveable> saveables = Stream.of(((ISaveablesSource)uiSession).getSaveables())
                        .filter(Saveable::isDirty).collect(Collectors.toList());
                try {
                    if (!CDOSiriusActivator.getDefault().getBooleanCollabPreference(
                            CDOSiriusPreferenceKeys.PREF_ENABLE_DESCRIPTION_ON_COMMIT)) {
                        // If asking for the description throws OperationCanceledException, the
                        // catch below swallows it and nothing is saved.
                        collabSessionSavingService.setTransactionCommitDescription(session,
                                collabSessionSavingService.askEndUserCommitDescription(session, true));
                    }
                    // With no dirty saveables the description is still stored, but no save or
                    // commit happens.
                    if (!saveables.isEmpty()) {
                        // This command commits, whatever the session would do on a plain save.
                        session.setCommitOnSave(true);
                        doSave(event, saveables);
                    }
                } catch (OperationCanceledException e) {
                    // nothing to do
                }
            }
        }
        return null;
    }

    /**
     * @return the CollaborativeSession linked to the current Sirius Session
     */
    private CollaborativeSession getCurrentSession() {
        Session session = null;
        // Try to get the session from the current editor
        Optional<Session> optSession = AbstractSaveRemoteChangesActionHandler.getCurrentSession();
        if (optSession.isPresent()) {
            session = optSession.get();
        } else {
            // Try to get the selection from the current window
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null) {
                IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
                if (activeWorkbenchWindow != null) {
                    optSession = AbstractSaveRemoteChangesActionHandler
                            .getCurrentSession(activeWorkbenchWindow.getSelectionService().getSelection());
                    if (optSession.isPresent()) {
                        session = optSession.get();
                    }
                }
            }
        }
        // A missing or non-collaborative session yields null, which disables the command and turns
        // execute into a no-op.
        if (session instanceof CollaborativeSession) {
            return (CollaborativeSession)session;
        } else {
            return null;
        }
    }

    private void doSave(ExecutionEvent event, List<Saveable> saveables) {
        IRunnableWithProgress saver = new IRunnableWithProgress() {
            @Override
            public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                for (Saveable saveable : saveables) {
                    if (saveable.isDirty()) {
                        // The shell is resolved lazily from the event, only when the save model
                        // actually needs it.
                        SaveableHelper.doSaveModel(saveable, monitor, () -> HandlerUtil.getActiveShell(event), true);
                    }
                }
            }
        };

        try {
            // With fork and cancelable both false, the saver runs on the calling UI thread and
            // offers no cancel. Failures are logged rather than rethrown, so the command still
            // completes normally.
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(false, false, saver);
        } catch (InvocationTargetException | InterruptedException e) {
            CDOSiriusActivator.getDefault().log(IStatus.ERROR, e.getMessage(), e);
        }
    }
}
