/* Stand-in for CDO's CDORevisionDelta (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.revision.delta;

import org.eclipse.emf.ecore.EStructuralFeature;

/** The changes of one object between two revisions. */
public interface CDORevisionDelta {

	/** Returns the change of the given feature, or null when it did not change. */
	CDOFeatureDelta getFeatureDelta(EStructuralFeature feature);
}
