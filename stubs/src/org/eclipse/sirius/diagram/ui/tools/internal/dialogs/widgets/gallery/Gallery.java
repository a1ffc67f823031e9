/* Stand-in for the gallery widget that Sirius' image dialogs use (Sirius is not served by any registry): a list of images. */
package org.eclipse.sirius.diagram.ui.tools.internal.dialogs.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;

/** Shows images, each with its name; one can be selected. */
public class Gallery extends Composite {

	private final Table table;

	private final List<GalleryItem> items = new ArrayList<>();

	private final List<SelectionListener> selectionListeners = new ArrayList<>();

	/** Creates an empty gallery. */
	public Gallery(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		table = new Table(this, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		table.addListener(SWT.Selection, event -> {
			int index = table.getSelectionIndex();
			selectItem(index < 0 ? null : items.get(index), true);
		});
	}

	/** Returns the table that shows the items. */
	Table getTable() {
		return table;
	}

	void added(GalleryItem item) {
		items.add(item);
	}

	void removed(GalleryItem item) {
		items.remove(item);
	}

	/** Returns the items. */
	public GalleryItem[] getItems() {
		return items.toArray(new GalleryItem[0]);
	}

	/** Adds a listener told when an item is selected, or the selection cleared (a null item). */
	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}

	/** Selects the item (none when null), telling the selection listeners if asked. */
	public void selectItem(GalleryItem item, boolean notify) {
		int index = items.indexOf(item);
		if (index < 0) {
			table.deselectAll();
		} else {
			table.setSelection(index);
		}
		if (notify) {
			Event event = new Event();
			event.widget = this;
			event.display = getDisplay();
			event.item = index < 0 ? null : item;
			event.type = SWT.Selection;
			for (SelectionListener listener : new ArrayList<>(selectionListeners)) {
				listener.widgetSelected(new SelectionEvent(event));
			}
		}
	}

	/** Returns the selected item, or null. */
	public GalleryItem getSelectedItem() {
		int index = table.getSelectionIndex();
		return index < 0 ? null : items.get(index);
	}
}
