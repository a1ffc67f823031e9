/* Stand-in for Sirius' SaveSessionWhenNoDialectEditorsListener (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.internal.session;

import java.util.EventObject;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.command.CommandStackListener;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionStatus;
import org.eclipse.sirius.business.internal.session.danalysis.SaveSessionJob;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.sirius.ui.business.api.session.SessionUIManager;

/**
 * Saves a dirty session in the background when it is changed while no editor of its representations is
 * open, as from the Model Explorer; a change made in an editor is saved from the editor.
 */
public class SaveSessionWhenNoDialectEditorsListener implements CommandStackListener {

	/** The session to save. */
	protected final Session session;

	private Job saveSessionJob;

	/** A listener for the session; {@link #register()} starts it. */
	public SaveSessionWhenNoDialectEditorsListener(Session session) {
		this.session = session;
	}

	/** Starts listening to the changes of the session. */
	public void register() {
		session.getTransactionalEditingDomain().getCommandStack().addCommandStackListener(this);
	}

	/** Stops listening to the changes of the session. */
	public void unregister() {
		session.getTransactionalEditingDomain().getCommandStack().removeCommandStackListener(this);
	}

	/** Done before the save; throws {@link OperationCanceledException} to stop it. */
	protected void preSave() throws OperationCanceledException {
	}

	/** Returns the job that saves the session. */
	protected SaveSessionJob createSaveSessionJob(Session aSession) {
		return new SaveSessionJob(aSession);
	}

	@Override
	public void commandStackChanged(EventObject event) {
		IEditingSession uiSession = SessionUIManager.INSTANCE.getUISession(session);
		if (session.isOpen() && uiSession instanceof EditingSession && ((EditingSession) uiSession).getEditors().isEmpty()
				&& session.getStatus() == SessionStatus.DIRTY && (saveSessionJob == null || saveSessionJob.getState() == Job.NONE)) {
			try {
				preSave();
				saveSessionJob = createSaveSessionJob(session);
				saveSessionJob.schedule();
			} catch (OperationCanceledException e) {
				// The user chose not to save now.
			}
		}
	}
}
