/* Stand-in for Sirius' SiriusPreferences (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session;

/** The refresh settings of one session. */
public interface SiriusPreferences {

	/** Tells whether representations refresh on each change. */
	boolean isAutoRefresh();

	/** Sets whether representations refresh on each change. */
	void setAutoRefresh(boolean autoRefresh);

	/** Tells whether representations refresh when opened. */
	boolean isRefreshOnRepresentationOpening();

	/** Sets whether representations refresh when opened. */
	void setRefreshOnRepresentationOpening(boolean refresh);
}
