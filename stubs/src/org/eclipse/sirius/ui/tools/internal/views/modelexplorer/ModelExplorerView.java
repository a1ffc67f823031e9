/* Stand-in for Sirius' Model Explorer view (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views.modelexplorer;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.ui.business.api.dialect.DialectUIManager;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * The Model Explorer: a common navigator over the workspace whose representations files show the
 * semantic resources and elements of their open sessions, and their representations, which a double-click
 * opens. Its navigator contents, action providers
 * and popup menu are contributed under its ID.
 */
public class ModelExplorerView extends CommonNavigator {

	/** The ID of the view, of its viewer and of its popup menu. */
	public static final String ID = "org.eclipse.sirius.ui.tools.views.model.explorer"; //$NON-NLS-1$

	@Override
	protected void handleDoubleClick(DoubleClickEvent event) {
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		if (element instanceof DRepresentationDescriptor) {
			DRepresentationDescriptor descriptor = (DRepresentationDescriptor) element;
			DialectUIManager.INSTANCE.openEditor(SessionManager.INSTANCE.getSession(descriptor), descriptor.getRepresentation(), new NullProgressMonitor());
		} else {
			super.handleDoubleClick(event);
		}
	}
}
