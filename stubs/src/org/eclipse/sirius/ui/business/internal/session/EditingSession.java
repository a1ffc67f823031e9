/* Stand-in for Sirius' EditingSession (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.internal.session;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionStatus;
import org.eclipse.sirius.common.ui.tools.api.util.SWTUtil;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.sirius.ui.business.api.session.SessionUIManager;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.Saveable;

/** The default UI session. */
public class EditingSession implements IEditingSession, ISaveablesSource {

	private final Session session;

	private boolean open;

	/** What the workbench saves of the session. */
	protected Saveable saveable;

	/** A UI session for the session. */
	public EditingSession(Session session) {
		this.session = session;
		this.saveable = new SessionSaveable();
	}

	@Override
	public void open() {
		if (!session.isOpen()) {
			session.open(new NullProgressMonitor());
		}
		open = true;
		if (saveSessionWhenNoDialectEditorsListener == null) {
			saveSessionWhenNoDialectEditorsListener = createSaveSessionWhenNoDialectEditorsListener(session);
			saveSessionWhenNoDialectEditorsListener.register();
		}
	}

	@Override
	public void close() {
		// A dirty open session is saved or not as the user chooses in the save prompt.
		if (open && session.isOpen() && session.getStatus() == SessionStatus.DIRTY && SWTUtil.showSaveDialog(session,
				session.getSessionResource().getURI().lastSegment(), false, false) == ISaveablePart2.YES) {
			session.save(new NullProgressMonitor());
		}
		closed();
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public Saveable[] getSaveables() {
		return new Saveable[] { saveable };
	}

	@Override
	public Saveable[] getActiveSaveables() {
		return getSaveables();
	}

	/** Saves the session. */
	private final class SessionSaveable extends Saveable {

		@Override
		public String getName() {
			return session.getSessionResource().getURI().lastSegment();
		}

		@Override
		public String getToolTipText() {
			return session.getID();
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return null;
		}

		@Override
		public void doSave(IProgressMonitor monitor) {
			session.save(monitor);
		}

		@Override
		public boolean isDirty() {
			return session.getStatus() == SessionStatus.DIRTY;
		}

		@Override
		public boolean equals(Object object) {
			return object instanceof SessionSaveable && ((SessionSaveable) object).getSession() == session;
		}

		@Override
		public int hashCode() {
			return session.hashCode();
		}

		private Session getSession() {
			return session;
		}
	}

	private final java.util.List<org.eclipse.sirius.ui.business.api.editor.ISiriusEditor> editors = new java.util.concurrent.CopyOnWriteArrayList<>();

	private SaveSessionWhenNoDialectEditorsListener saveSessionWhenNoDialectEditorsListener;

	/** Returns the listener that saves the changes made while no editor of the session is open; the UI session starts it when it opens. */
	protected SaveSessionWhenNoDialectEditorsListener createSaveSessionWhenNoDialectEditorsListener(Session theSession) {
		return new SaveSessionWhenNoDialectEditorsListener(theSession);
	}

	/** Closes the editors of the session, then the UI session; saves the session first when asked. */
	@Override
	public void close(boolean saveSession) {
		org.eclipse.swt.widgets.Display.getDefault().syncExec(() -> {
			for (org.eclipse.sirius.ui.business.api.editor.ISiriusEditor editor : editors) {
				org.eclipse.sirius.ui.business.api.dialect.DialectUIManager.INSTANCE.closeEditor(editor, false);
				detachEditor(editor);
			}
		});
		if (saveSession && session.isOpen()) {
			session.save(new NullProgressMonitor());
		}
		closed();
	}

	/** Marks the UI session closed, stops its listener and unregisters it. */
	private void closed() {
		open = false;
		if (saveSessionWhenNoDialectEditorsListener != null) {
			saveSessionWhenNoDialectEditorsListener.unregister();
		}
		SessionUIManager.INSTANCE.remove(this);
	}

	/** Records an editor of the session. */
	@Override
	public void attachEditor(org.eclipse.sirius.ui.business.api.editor.ISiriusEditor editor) {
		if (!editors.contains(editor)) {
			editors.add(editor);
		}
	}

	@Override
	public void detachEditor(org.eclipse.sirius.ui.business.api.editor.ISiriusEditor editor) {
		editors.remove(editor);
	}

	/** Returns the editors of the session. */
	public java.util.Collection<org.eclipse.sirius.ui.business.api.editor.ISiriusEditor> getEditors() {
		return java.util.List.copyOf(editors);
	}
}
