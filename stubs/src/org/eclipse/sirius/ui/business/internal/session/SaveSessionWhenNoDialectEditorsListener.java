/* Stand-in for Sirius' SaveSessionWhenNoDialectEditorsListener (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.internal.session;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionStatus;
import org.eclipse.sirius.business.internal.session.danalysis.SaveSessionJob;
import org.eclipse.sirius.ui.business.api.dialect.DialectEditor;
import org.eclipse.sirius.ui.business.api.session.SessionEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/** Saves a dirty session in the background when the last editor of its representations closes. */
public class SaveSessionWhenNoDialectEditorsListener implements IPartListener {

	/** The session to save. */
	protected final Session session;

	/** A listener for the session; add it to the pages' part listeners. */
	public SaveSessionWhenNoDialectEditorsListener(Session session) {
		this.session = session;
	}

	/** Done before the save; throws {@link OperationCanceledException} to stop it. */
	protected void preSave() throws OperationCanceledException {
	}

	/** Returns the job that saves the session. */
	protected SaveSessionJob createSaveSessionJob(Session aSession) {
		return new SaveSessionJob(aSession);
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
		if (isEditorOfSession(part) && session.isOpen() && session.getStatus() == SessionStatus.DIRTY) {
			for (IEditorReference reference : part.getSite().getPage().getEditorReferences()) {
				if (reference.getPart(false) != part && isEditorOfSession(reference.getPart(false))) {
					return;
				}
			}
			try {
				preSave();
				createSaveSessionJob(session).schedule();
			} catch (OperationCanceledException e) {
				// The user chose not to save now.
			}
		}
	}

	private boolean isEditorOfSession(IWorkbenchPart part) {
		return part instanceof DialectEditor && ((DialectEditor) part).getEditorInput() instanceof SessionEditorInput
				&& ((SessionEditorInput) ((DialectEditor) part).getEditorInput()).getSession() == session;
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
	}
}
