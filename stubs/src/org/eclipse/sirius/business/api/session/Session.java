/* Stand-in for Sirius' Session (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session;

import org.eclipse.emf.ecore.resource.Resource;

/** A modeling session: an analysis (.aird) and its semantic resources. */
public interface Session {

	/** Returns the resource of the session's analysis. */
	Resource getSessionResource();
}
