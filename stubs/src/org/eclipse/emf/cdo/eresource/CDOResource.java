/* Stand-in for CDO's CDOResource (CDO is not served by any registry). */
package org.eclipse.emf.cdo.eresource;

import java.io.IOException;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/** A resource held in a repository: both an EMF resource and a node of the repository. */
public interface CDOResource extends CDOResourceNode, Resource {

	@Override
	URI getURI();

	@Override
	void delete(Map<?, ?> options) throws IOException;
}
