/* Stand-in for Sirius' SessionService (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

/** The services of a session. */
public interface SessionService {

	/** Returns the custom data of the given kind attached to an object. */
	Collection<EObject> getCustomData(String key, EObject associatedInstance);
}
