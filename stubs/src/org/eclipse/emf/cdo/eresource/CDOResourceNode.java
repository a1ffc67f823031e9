/* Stand-in for CDO's CDOResourceNode (CDO is not served by any registry). */
package org.eclipse.emf.cdo.eresource;

import java.io.IOException;
import java.util.Map;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.common.util.URI;

/** A resource or folder of a repository, addressed by its path. */
public interface CDOResourceNode extends CDOObject {

	/** Returns the folder that holds the node, or null at the top level. */
	CDOResourceFolder getFolder();

	/** Returns the last segment of the path. */
	String getName();

	/** Returns the path, starting with "/". */
	String getPath();

	/** Returns the URI "cdo://repository/path". */
	URI getURI();

	/** Deletes the node (and the nodes below it) at the next commit. */
	void delete(Map<?, ?> options) throws IOException;
}
