/* Stand-in for Sirius' Model Explorer view (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views.modelexplorer;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.ui.business.api.dialect.DialectUIManager;
import org.eclipse.sirius.ui.tools.internal.views.common.item.RepresentationItemImpl;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * The Model Explorer: a common navigator over the workspace whose representations files show the
 * semantic resources and elements of their open sessions, and the items of their representations, which
 * a double-click opens. The elements show the tooltips their labels give. Its navigator contents,
 * action providers and popup menu are contributed under its ID.
 */
public class ModelExplorerView extends CommonNavigator {

	/** The ID of the view, of its viewer and of its popup menu. */
	public static final String ID = "org.eclipse.sirius.ui.tools.views.model.explorer"; //$NON-NLS-1$

	/** Shows the tooltips that the labels of the elements give. */
	@Override
	protected CommonViewer createCommonViewerObject(Composite parent) {
		CommonViewer viewer = super.createCommonViewerObject(parent);
		ColumnViewerToolTipSupport.enableFor(viewer);
		return viewer;
	}

	@Override
	protected void handleDoubleClick(DoubleClickEvent event) {
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		if (element instanceof RepresentationItemImpl) {
			DRepresentationDescriptor descriptor = ((RepresentationItemImpl) element).getDRepresentationDescriptor();
			DialectUIManager.INSTANCE.openEditor(SessionManager.INSTANCE.getSession(descriptor), descriptor.getRepresentation(), new NullProgressMonitor());
		} else {
			super.handleDoubleClick(event);
		}
	}
}
