/* Stand-in for CDO's CDOID (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.id;

/** The repository-wide identifier of an object. */
public interface CDOID extends Comparable<CDOID> {
}
