/* Stand-in for Sirius' AbstractFolderItem (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views.common.item;

import org.eclipse.sirius.business.api.session.Session;

/** An item of the Model Explorer that groups others. */
public abstract class AbstractFolderItem extends AbstractSessionItem {

	/** Creates the item. */
	protected AbstractFolderItem(Session session, Object parent) {
		super(session, parent);
	}
}
