/* Stand-in for Sirius' DAnalysis (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** The root of a representations file (.aird): semantic models, views and referenced analyses. */
public interface DAnalysis extends EObject {

	/** Returns the roots of the semantic resources of the analysis. */
	EList<EObject> getModels();

	/** Returns the views, one for each viewpoint used. */
	EList<DView> getOwnedViews();

	/** Returns the views of the selected viewpoints. */
	EList<DView> getSelectedViews();

	/** Returns the other analyses that this one references. */
	EList<DAnalysis> getReferencedAnalysis();
}
