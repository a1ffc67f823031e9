/* Stand-in for Sirius' SessionStatus (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session;

/** Whether a session has unsaved changes. */
public enum SessionStatus {
	/** Changed since the last save. */
	DIRTY,
	/** Saved. */
	SYNC
}
