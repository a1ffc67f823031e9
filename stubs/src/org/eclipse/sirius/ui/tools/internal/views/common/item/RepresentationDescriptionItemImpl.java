/* Stand-in for Sirius' RepresentationDescriptionItemImpl (Sirius is not served by any registry; the stand-in Model Explorer shows no viewpoints). */
package org.eclipse.sirius.ui.tools.internal.views.common.item;

import org.eclipse.sirius.business.api.session.Session;


/** An item of the Model Explorer. */
public class RepresentationDescriptionItemImpl extends AbstractSessionItem {

	/** Creates the item. */
	public RepresentationDescriptionItemImpl(Session session, Object parent) {
		super(session, parent);
	}

	@Override
	public String getText() {
		return "Representation"; //$NON-NLS-1$
	}
}
