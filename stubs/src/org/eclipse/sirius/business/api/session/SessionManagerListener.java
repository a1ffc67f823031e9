/* Stand-in for Sirius' SessionManagerListener (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session;

/** Hears of the changes of every session: opened, changed and closed. */
public interface SessionManagerListener {

	/** Tells of a change of a session, given by its {@link SessionListener} code. */
	void notify(Session updated, int notification);
}
