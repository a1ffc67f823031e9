/* Stand-in for Sirius' ImageFiltersUtils (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.ui.business.api.image;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.sirius.common.tools.api.resource.ImageFileFormat;

/** Tells images from other files. */
public final class ImageFiltersUtils {

	private ImageFiltersUtils() {
	}

	/** Tells whether the file name ends with the extension of an image format. */
	public static boolean isSupportedImageFile(String fileName) {
		int dot = fileName.lastIndexOf('.');
		if (dot < 0) {
			return false;
		}
		String extension = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
		return ImageFileFormat.VALUES.stream().anyMatch(format -> format.getName().equals(extension));
	}

	/** Returns a filter keeping image files and everything that is not a file. */
	public static ViewerFilter createImageFileFilter() {
		return new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return !(element instanceof IFile) || isSupportedImageFile(((IFile) element).getName());
			}
		};
	}

	/** Returns the extensions of the image formats, in lower case. */
	public static List<String> imageFileExtensionsList() {
		return ImageFileFormat.VALUES.stream().map(ImageFileFormat::getName).collect(Collectors.toList());
	}

	/** Returns the extension of the file name, without the dot; empty when it has none. */
	public static String getExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1); //$NON-NLS-1$
	}
}
