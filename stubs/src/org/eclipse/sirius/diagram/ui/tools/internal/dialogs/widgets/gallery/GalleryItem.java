/* Stand-in for the gallery item that Sirius' image dialogs use (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.ui.tools.internal.dialogs.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;

/** An image of a gallery, with its name; its data is the element it shows. */
public class GalleryItem extends Item {

	private final Gallery gallery;

	private final TableItem row;

	/** Adds an item at the end of the gallery. */
	public GalleryItem(Gallery parent, int style) {
		super(parent, style);
		this.gallery = parent;
		row = new TableItem(parent.getTable(), SWT.NONE);
		parent.added(this);
		addListener(SWT.Dispose, event -> {
			gallery.removed(this);
			if (!row.isDisposed()) {
				row.dispose();
			}
		});
	}

	@Override
	protected void checkSubclass() {
		// The stand-in subclasses Item on purpose.
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		row.setText(text);
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		row.setImage(image);
	}

	/** Empties the item: no name, no image. */
	public void clear() {
		setText(""); //$NON-NLS-1$
		setImage(null);
	}
}
