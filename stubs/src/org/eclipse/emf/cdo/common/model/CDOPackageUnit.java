/* Stand-in for CDO's CDOPackageUnit (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.model;

/** The packages of a metamodel, registered in a repository. */
public interface CDOPackageUnit {
}
