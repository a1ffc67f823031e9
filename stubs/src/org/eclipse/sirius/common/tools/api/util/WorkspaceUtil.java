/* Stand-in for Sirius' WorkspaceUtil (Sirius is not served by any registry). */
package org.eclipse.sirius.common.tools.api.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/** Looks for files in the workspace. */
public final class WorkspaceUtil {

	private WorkspaceUtil() {
	}

	/** Returns the files with the extension found in the containers and below. */
	public static List<IFile> getFilesFromWorkspace(Collection<? extends IContainer> containers, String fileExtension) {
		List<IFile> files = new ArrayList<>();
		for (IContainer container : containers) {
			if (container.isAccessible()) {
				try {
					container.accept(resource -> {
						if (resource.getType() == IResource.FILE && fileExtension.equals(resource.getFileExtension())) {
							files.add((IFile) resource);
						}
						return true;
					});
				} catch (CoreException e) {
					// The container went away meanwhile.
				}
			}
		}
		return files;
	}
}
