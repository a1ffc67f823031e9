/* Stand-in for Sirius' DAnalysisSelector (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session.danalysis;

import java.util.Collection;

import org.eclipse.sirius.viewpoint.DAnalysis;

/** Chooses the analysis that receives new representations. */
public interface DAnalysisSelector {

	/** Returns one of the candidates. */
	DAnalysis selectSmartlyAnalysis(Collection<DAnalysis> candidates);
}
