/* Stand-in for the tree and gallery of Sirius' image selection dialog (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.ui.tools.internal.dialogs.widgets;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.sirius.diagram.ui.business.api.image.ITreeImagesContentProvider;
import org.eclipse.sirius.diagram.ui.tools.internal.dialogs.widgets.gallery.Gallery;
import org.eclipse.sirius.diagram.ui.tools.internal.dialogs.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A tree of the folders on the left, and on the right a gallery of the images of the folder selected in the
 * tree.
 */
public class TreeImagesGalleryComposite extends Composite {

	private static final int THUMBNAIL_SIZE = 32;

	private final TreeViewer viewer;

	private final Gallery gallery;

	private final ITreeImagesContentProvider contentProvider;

	private final ILabelProvider labelProvider;

	private final List<Image> thumbnails = new ArrayList<>();

	private boolean galleryNeedsRefresh;

	private String selectedImagePath;

	/** Creates the tree, over the root's children, and the gallery. */
	public TreeImagesGalleryComposite(Composite parent, Object root, ITreeImagesContentProvider contentProvider,
			ILabelProvider labelProvider) {
		super(parent, SWT.NONE);
		this.contentProvider = contentProvider;
		this.labelProvider = labelProvider;
		setLayout(new GridLayout(2, true));
		viewer = new TreeViewer(this, SWT.SINGLE | SWT.BORDER);
		GridData treeData = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeData.heightHint = 300;
		treeData.widthHint = 250;
		viewer.getTree().setLayoutData(treeData);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(labelProvider);
		viewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer v, Object parentElement, Object element) {
				return !contentProvider.isImage(element);
			}
		});
		viewer.setInput(root);
		gallery = new Gallery(this, SWT.NONE);
		gallery.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.addSelectionChangedListener(event -> {
			galleryNeedsRefresh = true;
			refreshGallery();
		});
		gallery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectedImagePath = e.item == null ? null : contentProvider.getPath(e.item.getData()).orElse(null);
			}
		});
		addDisposeListener(event -> disposeThumbnails());
	}

	/** Returns the tree of folders. */
	public TreeViewer getViewer() {
		return viewer;
	}

	/** Returns the gallery of the images of the selected folder. */
	public Gallery getGallery() {
		return gallery;
	}

	/** Returns the path of the chosen image, or null. */
	public String getSelectedImagePath() {
		return selectedImagePath;
	}

	/** Sets the path of the chosen image. */
	public void setSelectedImagePath(String selectedImagePath) {
		this.selectedImagePath = selectedImagePath;
	}

	/** Tells the next {@link #refreshGallery()} to show the images again. */
	public void setGalleryNeedsRefresh(boolean galleryNeedsRefresh) {
		this.galleryNeedsRefresh = galleryNeedsRefresh;
	}

	/** Shows the images of the folder selected in the tree, if asked to since the last time. */
	public void refreshGallery() {
		if (!galleryNeedsRefresh) {
			return;
		}
		galleryNeedsRefresh = false;
		for (GalleryItem item : gallery.getItems()) {
			item.dispose();
		}
		disposeThumbnails();
		Object folder = viewer.getStructuredSelection().getFirstElement();
		if (folder == null) {
			return;
		}
		for (Object element : contentProvider.getChildren(folder)) {
			if (contentProvider.isImage(element)) {
				GalleryItem item = new GalleryItem(gallery, SWT.NONE);
				item.setData(element);
				item.setText(labelProvider.getText(element));
				item.setImage(thumbnail(contentProvider.getImageFile(element)));
				if (selectedImagePath != null && selectedImagePath.equals(contentProvider.getPath(element).orElse(null))) {
					gallery.selectItem(item, false);
				}
			}
		}
	}

	private Image thumbnail(Optional<File> file) {
		if (file.isEmpty() || !file.get().isFile()) {
			return null;
		}
		try {
			ImageData data = new ImageData(file.get().getAbsolutePath());
			Image image = new Image(getDisplay(), data.scaledTo(THUMBNAIL_SIZE, THUMBNAIL_SIZE));
			thumbnails.add(image);
			return image;
		} catch (SWTException e) {
			return null;
		}
	}

	private void disposeThumbnails() {
		thumbnails.forEach(Image::dispose);
		thumbnails.clear();
	}
}
