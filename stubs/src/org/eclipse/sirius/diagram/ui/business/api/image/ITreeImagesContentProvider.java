/* Stand-in for Sirius' ITreeImagesContentProvider (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.ui.business.api.image;

import java.io.File;
import java.util.Optional;

import org.eclipse.jface.viewers.ITreeContentProvider;

/** A tree of folders and images. */
public interface ITreeImagesContentProvider extends ITreeContentProvider {

	/** Returns the file of an image element. */
	Optional<File> getImageFile(Object element);

	/** Returns the path of an element. */
	Optional<String> getPath(Object element);

	/** Tells whether the element is an image. */
	boolean isImage(Object element);
}
