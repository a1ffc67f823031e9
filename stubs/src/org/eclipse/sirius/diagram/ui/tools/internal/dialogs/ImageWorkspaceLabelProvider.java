/* Stand-in for Sirius' ImageWorkspaceLabelProvider (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.ui.tools.internal.dialogs;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.LabelProvider;

/** Shows workspace resources by name. */
public class ImageWorkspaceLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof IResource) {
			return ((IResource) element).getName();
		}
		return super.getText(element);
	}
}
