/* Stand-in for CDO's CDOIDAndVersion (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.revision;

import org.eclipse.emf.cdo.common.id.CDOID;

/** Names an object touched by a commit. */
public interface CDOIDAndVersion {

	/** Returns the object's identifier. */
	CDOID getID();
}
