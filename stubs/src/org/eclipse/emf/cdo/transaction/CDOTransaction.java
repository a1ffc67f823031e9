/* Stand-in for CDO's CDOTransaction (CDO is not served by any registry). */
package org.eclipse.emf.cdo.transaction;

import org.eclipse.emf.cdo.view.CDOView;

/** A view whose changes can be committed. */
public interface CDOTransaction extends CDOView {

	/** Tells whether the transaction has uncommitted changes. */
	boolean isDirty();
}
