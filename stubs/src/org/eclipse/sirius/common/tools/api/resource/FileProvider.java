/* Stand-in for Sirius' FileProvider (Sirius is not served by any registry). */
package org.eclipse.sirius.common.tools.api.resource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Resolves the image paths of styles to files: the getters registered last are asked first, then
 * the workspace.
 */
public final class FileProvider {

	private static final FileProvider DEFAULT = new FileProvider();

	private final List<IFileGetter> fileGetters = new ArrayList<>();

	private FileProvider() {
	}

	/** Returns the shared provider. */
	public static FileProvider getDefault() {
		return DEFAULT;
	}

	/** Registers a getter, asked before the ones registered earlier. */
	public synchronized void registerFileGetter(IFileGetter fileGetter) {
		fileGetters.add(0, fileGetter);
	}

	/** Removes a registered getter. */
	public synchronized void removeFileGetter(IFileGetter fileGetter) {
		fileGetters.remove(fileGetter);
	}

	/** Tells whether the path designates an existing image. */
	public boolean exists(IPath path, Object session) {
		for (IFileGetter getter : getters()) {
			Optional<Boolean> exists = getter.exists(path, session);
			if (exists.isPresent()) {
				return exists.get();
			}
		}
		return getFile(path, session).exists();
	}

	/** Returns the file of the path. */
	public File getFile(IPath path, Object context) {
		for (IFileGetter getter : getters()) {
			File file = getter.getFile(path, context);
			if (file != null) {
				return file;
			}
		}
		IFile workspaceFile = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		return workspaceFile.getLocation() != null ? workspaceFile.getLocation().toFile() : path.toFile();
	}

	private synchronized List<IFileGetter> getters() {
		return new ArrayList<>(fileGetters);
	}
}
