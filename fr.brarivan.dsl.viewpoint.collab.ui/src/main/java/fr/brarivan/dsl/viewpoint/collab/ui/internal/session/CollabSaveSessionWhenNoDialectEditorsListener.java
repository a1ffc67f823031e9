/*
 * Extends the Sirius listener that saves a session while no dialect editor is open, so that each
 * save first records a commit description and a save blocked by a lock is handled and cancelled.
 * preSave asks the user for the description and sets it on the session's transaction.
 * createSaveSessionJob supplies the job whose performSave turns a LockedInstanceException into a
 * cancel status.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.session;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.internal.session.danalysis.SaveSessionJob;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.eclipse.sirius.ui.business.internal.session.SaveSessionWhenNoDialectEditorsListener;

/**
 * The listener that saves the current session when it is changed while none of its dialect editors
 * is open.
 * 
 */
public class CollabSaveSessionWhenNoDialectEditorsListener extends SaveSessionWhenNoDialectEditorsListener {

    private CollabSessionSavingService collabSessionSavingService = new CollabSessionSavingService();

    @SuppressWarnings("restriction")
    public CollabSaveSessionWhenNoDialectEditorsListener(Session session) {
        super(session);
    }

    @SuppressWarnings("restriction")
    @Override
    protected void preSave() throws OperationCanceledException {
        collabSessionSavingService.setTransactionCommitDescription(session,
                collabSessionSavingService.askEndUserCommitDescription(session, false));
    }

    @Override
    protected SaveSessionJob createSaveSessionJob(Session aSession) {
        return new CollabSaveSessionJob(aSession);
    }

    private class CollabSaveSessionJob extends SaveSessionJob {

        /**
         * The job keeps its own service instance rather than using the listener's.
         */
        private CollabSessionSavingService collabSessionSavingService = new CollabSessionSavingService();

        CollabSaveSessionJob(Session session) {
            super(session);
        }

        @Override
        protected IStatus performSave(IProgressMonitor monitor) {
            try {
                return super.performSave(monitor);
            } catch (LockedInstanceException e) {
                // Uses the enclosing listener's session field rather than the job's, then reports
                // CANCEL_STATUS instead of rethrowing the exception.
                collabSessionSavingService.handleLockedInstanceException(e,
                        CollabSaveSessionWhenNoDialectEditorsListener.this.session);
                return Status.CANCEL_STATUS;
            }
        }

    }

}
