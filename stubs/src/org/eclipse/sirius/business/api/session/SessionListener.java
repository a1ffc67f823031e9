/* Stand-in for Sirius' SessionListener (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session;

/** Hears of the changes of a session, given as codes. */
public interface SessionListener {

	/** The session was opened. */
	int OPENED = 0;

	/** The session has unsaved changes. */
	int DIRTY = 1;

	/** The session was saved. */
	int SYNC = 2;

	/** The session was closed. */
	int CLOSED = 5;

	/** The session's representations changed (code sent by the collaborative refresher). */
	int REPRESENTATION_CHANGE = 10;

	/** The representation is not locked. */
	int REPRESENTATION_EDITION_PERMISSION_GRANTED = 13;

	/** The representation is locked by another user. */
	int REPRESENTATION_EDITION_PERMISSION_DENIED = 14;

	/** The representation is frozen. */
	int REPRESENTATION_FROZEN = 15;

	/** Tells of a change. */
	void notify(int changeKind);
}
