package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.navigator.ICommonFilterDescriptor;

/**
 * Labels the filters of the filter selection dialog with their names.
 */
public class FilterDialogLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof ICommonFilterDescriptor) {
			return ((ICommonFilterDescriptor) element).getName();
		}
		// Elements that are not filter descriptors get the default LabelProvider text.
		return super.getText(element);
	}
}
