/* Stand-in for Sirius' ImageWorkspaceContentProvider (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.ui.tools.internal.dialogs;

import java.io.File;
import java.util.Optional;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.sirius.diagram.ui.business.api.image.ITreeImagesContentProvider;
import org.eclipse.sirius.diagram.ui.business.api.image.ImageFiltersUtils;

/** The open projects, folders and files of the workspace. */
public class ImageWorkspaceContentProvider implements ITreeImagesContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof IContainer && ((IContainer) parentElement).isAccessible()) {
			try {
				return ((IContainer) parentElement).members();
			} catch (CoreException e) {
				return new Object[0];
			}
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof IResource) {
			IContainer parent = ((IResource) element).getParent();
			if (parent != null && parent.getType() != IResource.ROOT) {
				return parent;
			}
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	@Override
	public Optional<File> getImageFile(Object element) {
		if (isImage(element) && ((IFile) element).getLocation() != null) {
			return Optional.of(((IFile) element).getLocation().toFile());
		}
		return Optional.empty();
	}

	/** Returns the workspace path of a resource, starting with its project's name. */
	@Override
	public Optional<String> getPath(Object element) {
		if (element instanceof IResource) {
			return Optional.of(((IResource) element).getFullPath().makeRelative().toString());
		}
		return Optional.empty();
	}

	@Override
	public boolean isImage(Object element) {
		return element instanceof IFile && ImageFiltersUtils.isSupportedImageFile(((IFile) element).getName());
	}
}
