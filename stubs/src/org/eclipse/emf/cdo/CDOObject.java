/* Stand-in for CDO's CDOObject (CDO is not served by any registry). */
package org.eclipse.emf.cdo;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.lock.CDOLockState;
import org.eclipse.emf.cdo.common.revision.CDORevision;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.EObject;

/** A model object held in a CDO repository. */
public interface CDOObject extends EObject {

	/** Returns the object's identifier, or null when it is transient. */
	CDOID cdoID();

	/** Returns the view the object was loaded in, or null when it is transient. */
	CDOView cdoView();

	/** Returns the state of the object. */
	CDOState cdoState();

	/** Returns the object's revision, or null when it is transient. */
	CDORevision cdoRevision();

	/** Returns the locks held on the object. */
	CDOLockState cdoLockState();
}
