/*
 * Immutable record of one dropped resource, read by the repository upload job. It holds the
 * workspace URI to export, the dropped file that is deleted afterwards, and an optional path that
 * file is first copied back to.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;

public class DropSemanticResourceData {

	private URI localWorkspaceResourceURI;

	private IFile droppedLocalResourceFile;

	/**
	 * May be null or empty; the job then skips the copy-back and only deletes the dropped file.
	 */
	private IPath originalLocalResourcePath;

	public DropSemanticResourceData(URI localWorkspaceResourceURI, IFile droppedLocalResourceFile,
			IPath originalLocalResourcePath) {
		super();
		this.localWorkspaceResourceURI = localWorkspaceResourceURI;
		this.droppedLocalResourceFile = droppedLocalResourceFile;
		this.originalLocalResourcePath = originalLocalResourcePath;
	}

	public URI getLocalWorkspaceResourceURI() {
		return localWorkspaceResourceURI;
	}

	public IFile getDroppedLocalResourceFile() {
		return droppedLocalResourceFile;
	}

	public IPath getOriginalLocalResourcePath() {
		return originalLocalResourcePath;
	}

}
