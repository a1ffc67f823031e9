/* Stand-in for CDO's CDOFeatureDelta (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.revision.delta;

/** The change of one feature of an object. */
public interface CDOFeatureDelta {
}
