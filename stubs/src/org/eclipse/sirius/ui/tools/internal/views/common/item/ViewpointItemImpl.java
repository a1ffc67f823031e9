/* Stand-in for Sirius' ViewpointItemImpl (Sirius is not served by any registry; the stand-in Model Explorer shows no viewpoints). */
package org.eclipse.sirius.ui.tools.internal.views.common.item;

import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.tools.api.views.common.item.ViewpointItem;

/** An item of the Model Explorer. */
public class ViewpointItemImpl extends AbstractSessionItem implements ViewpointItem {

	/** Creates the item. */
	public ViewpointItemImpl(Session session, Object parent) {
		super(session, parent);
	}

	@Override
	public String getText() {
		return "Viewpoint"; //$NON-NLS-1$
	}
}
