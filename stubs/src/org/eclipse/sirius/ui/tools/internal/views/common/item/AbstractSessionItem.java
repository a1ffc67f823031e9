/* Stand-in for Sirius' Model Explorer items (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views.common.item;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ext.base.Option;
import org.eclipse.sirius.ui.tools.api.views.common.item.CommonSessionItem;

/** An item of the Model Explorer under a session. */
public abstract class AbstractSessionItem implements CommonSessionItem {

	/** The session. */
	protected Session session;

	/** The parent of the item. */
	protected Object parent;

	/** Whether the children are filtered by resource. */
	protected boolean filterForResource = true;

	/** Creates the item. */
	protected AbstractSessionItem(Session session, Object parent) {
		this.session = session;
		this.parent = parent;
	}

	@Override
	public Option<Session> getSession() {
		return session == null ? Option.newNone() : Option.newSome(session);
	}

	@Override
	public Object getParent() {
		return parent;
	}

	@Override
	public Collection<?> getChildren() {
		return Collections.emptyList();
	}

	/** Sets whether the children are filtered by resource. */
	public void setFilterForResource(boolean filterForResource) {
		this.filterForResource = filterForResource;
	}

	/** Returns the text of the item. */
	public abstract String getText();
}
