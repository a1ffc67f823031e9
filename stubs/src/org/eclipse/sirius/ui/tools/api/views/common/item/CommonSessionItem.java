/* Stand-in for Sirius' CommonSessionItem (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.api.views.common.item;

import java.util.Collection;

import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ext.base.Option;

/** An item of the Model Explorer under a session. */
public interface CommonSessionItem {

	/** Returns the session of the item. */
	Option<Session> getSession();

	/** Returns the parent of the item. */
	Object getParent();

	/** Returns the children of the item. */
	Collection<?> getChildren();
}
