/* Stand-in for Sirius' EditingSession (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.internal.session;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.sirius.ui.business.api.session.SessionUIManager;

/** The default UI session. */
public class EditingSession implements IEditingSession {

	private final Session session;

	private boolean open;

	/** A UI session for the session. */
	public EditingSession(Session session) {
		this.session = session;
	}

	@Override
	public void open() {
		if (!session.isOpen()) {
			session.open(new NullProgressMonitor());
		}
		open = true;
	}

	@Override
	public void close() {
		open = false;
		SessionUIManager.INSTANCE.remove(this);
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public Session getSession() {
		return session;
	}
}
