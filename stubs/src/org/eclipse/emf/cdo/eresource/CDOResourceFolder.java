/* Stand-in for CDO's CDOResourceFolder (CDO is not served by any registry). */
package org.eclipse.emf.cdo.eresource;

import org.eclipse.emf.common.util.EList;

/** A folder of a repository. */
public interface CDOResourceFolder extends CDOResourceNode {

	/** Returns the resources and folders directly in this folder. */
	EList<CDOResourceNode> getNodes();
}
