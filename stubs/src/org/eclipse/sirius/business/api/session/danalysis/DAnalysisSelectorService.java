/* Stand-in for Sirius' DAnalysisSelectorService (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session.danalysis;

import java.util.Iterator;

import org.eclipse.sirius.business.api.session.Session;

/** Gives the analysis selector of a session. */
public final class DAnalysisSelectorService {

	private DAnalysisSelectorService() {
	}

	/** Returns a selector that keeps the first candidate: the session's main analysis. */
	public static DAnalysisSelector getSelector(Session session) {
		return candidates -> {
			Iterator<org.eclipse.sirius.viewpoint.DAnalysis> it = candidates.iterator();
			return it.hasNext() ? it.next() : null;
		};
	}
}
