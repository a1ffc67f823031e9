/* Stand-in for CDO's CDOChangeKind (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.commit;

/** What a commit did to an object. */
public enum CDOChangeKind {
	/** The object was created. */
	NEW,
	/** The object was changed. */
	CHANGED,
	/** The object was deleted. */
	DETACHED
}
