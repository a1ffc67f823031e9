/* Stand-in for Sirius' DAnalysisSession (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session.danalysis;

import org.eclipse.sirius.business.api.session.Session;

/** A session made of analyses. */
public interface DAnalysisSession extends Session {

	/** Sets how the analysis of new representations is chosen. */
	void setAnalysisSelector(DAnalysisSelector selector);
}
