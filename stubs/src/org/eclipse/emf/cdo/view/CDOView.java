/* Stand-in for CDO's CDOView (CDO is not served by any registry). */
package org.eclipse.emf.cdo.view;

import org.eclipse.emf.cdo.session.CDOSession;

/** A view of the repository's objects. */
public interface CDOView {

	/** Returns the session of the view. */
	CDOSession getSession();

	/** Tells whether the view is closed. */
	boolean isClosed();

	/** Closes the view. */
	void close();
}
