/* Stand-in for Sirius' DAnalysisSelector (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session.danalysis;

import java.util.Collection;

import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentation;

/** Chooses the analysis that receives new representations. */
public interface DAnalysisSelector {

	/**
	 * Returns the analysis, one of the candidates, that stores the representation being created; a
	 * selector that asks the user throws {@link org.eclipse.core.runtime.OperationCanceledException}
	 * when the user cancels, which stops the creation.
	 */
	DAnalysis selectSmartlyAnalysisForAddedRepresentation(DRepresentation representation, Collection<DAnalysis> allAnalysis);
}
