package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Gives the filter descriptors of a collection to the filter selection dialog.
 */
public class FiltersDialogContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Collection) {
			return ((Collection<?>) inputElement).toArray();
		}
		// Any input that is not a Collection, null included, gives an empty list.
		return new Object[0];
	}
}
