/* Stand-in for Sirius' SavingPolicy (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.resource.Resource;

/** How a session saves its resources. */
public interface SavingPolicy {

	/** Saves the resources and returns those saved. */
	Collection<Resource> save(Iterable<Resource> resourcesToSave, Map<?, ?> options, IProgressMonitor monitor);
}
