/* Stand-in for Sirius' IEditingSession (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.session;

import org.eclipse.sirius.ui.business.api.editor.ISiriusEditor;

import org.eclipse.sirius.business.api.session.Session;

/** The UI side of a session. */
public interface IEditingSession {

	/** Opens the UI session (and its session if needed). */
	void open();

	/** Closes the UI session. */
	void close();

	/** Tells whether the UI session is open. */
	boolean isOpen();

	/** Returns the session. */
	Session getSession();

	/** Closes the UI session, saving the session first when asked. */
	void close(boolean saveSession);

	/** Records an editor opened on the session. */
	void attachEditor(ISiriusEditor editor);

	/** Forgets an editor of the session, closed. */
	void detachEditor(ISiriusEditor editor);
}
