/* Stand-in for CDO's CDOObject (CDO is not served by any registry). */
package org.eclipse.emf.cdo;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.EObject;

/** A model object held in a CDO repository. */
public interface CDOObject extends EObject {

	/** Returns the object's identifier. */
	CDOID cdoID();

	/** Returns the view the object was loaded in. */
	CDOView cdoView();
}
