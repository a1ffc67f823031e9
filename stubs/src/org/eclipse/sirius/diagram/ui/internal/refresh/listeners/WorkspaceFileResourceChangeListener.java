/* Stand-in for Sirius' WorkspaceFileResourceChangeListener (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.ui.internal.refresh.listeners;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.sirius.common.tools.api.resource.FileProvider;

/**
 * The cache of image files that diagram figures show, keyed by the file's URI. No diagram renderer fills it
 * here, so it stays empty unless a figure records its image.
 */
public final class WorkspaceFileResourceChangeListener {

	private static final WorkspaceFileResourceChangeListener INSTANCE = new WorkspaceFileResourceChangeListener();

	/**
	 * Unlike Sirius' listener, this one hears no workspace change; only
	 * removeFileStatusAndURIFromMaps drops entries.
	 */
	private final Map<String, Long> fileStatus = new ConcurrentHashMap<>();

	private WorkspaceFileResourceChangeListener() {
	}

	/** Returns the listener. */
	public static WorkspaceFileResourceChangeListener getInstance() {
		return INSTANCE;
	}

	/** Tells whether the file's URI is cached. */
	public boolean hasURIOfFile(String uri) {
		return fileStatus.containsKey(uri);
	}

	/** Forgets the file. */
	public void removeFileStatusAndURIFromMaps(String uri) {
		fileStatus.remove(uri);
	}

	/** Returns the file of the URI, as the file provider resolves it, and caches its status. */
	public File getFileFromURI(String uri) {
		File file = FileProvider.getDefault().getFile(new Path(URI.decode(uri)), null);
		fileStatus.put(uri, file.lastModified());
		return file;
	}
}
