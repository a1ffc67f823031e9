/* Stand-in for Sirius' Model Explorer view (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views.modelexplorer;

import org.eclipse.ui.navigator.CommonNavigator;

/**
 * The Model Explorer: a common navigator over the workspace whose representations files show the
 * semantic resources and elements of their open sessions. Its navigator contents, action providers
 * and popup menu are contributed under its ID.
 */
public class ModelExplorerView extends CommonNavigator {

	/** The ID of the view, of its viewer and of its popup menu. */
	public static final String ID = "org.eclipse.sirius.ui.tools.views.model.explorer"; //$NON-NLS-1$
}
