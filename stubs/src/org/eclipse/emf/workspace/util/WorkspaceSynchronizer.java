/* Stand-in for EMF Workspace's WorkspaceSynchronizer (not served by any registry). */
package org.eclipse.emf.workspace.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/** Links EMF resources to workspace files. */
public final class WorkspaceSynchronizer {

	private WorkspaceSynchronizer() {
	}

	/** Returns the workspace file of a platform resource, or null. */
	public static IFile getFile(Resource resource) {
		URI uri = resource == null ? null : resource.getURI();
		if (uri == null || !uri.isPlatformResource()) {
			return null;
		}
		return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true)));
	}
}
