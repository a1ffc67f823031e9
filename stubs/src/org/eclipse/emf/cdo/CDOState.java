/* Stand-in for CDO's CDOState (CDO is not served by any registry). */
package org.eclipse.emf.cdo;

/** Where an object stands with respect to its repository. */
public enum CDOState {
	/** Not held in a repository. */
	TRANSIENT,
	/** Held in a transaction, never committed. */
	NEW,
	/** Committed, unchanged since. */
	CLEAN,
	/** Committed, changed since. */
	DIRTY
}
