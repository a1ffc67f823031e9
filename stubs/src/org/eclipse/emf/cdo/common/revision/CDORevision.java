/* Stand-in for CDO's CDORevision (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.revision;

/** The state of an object as the repository knows it. */
public interface CDORevision {

	/** Tells whether the user may change the object. */
	boolean isWritable();
}
