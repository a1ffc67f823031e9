/* Stand-in for Sirius' AnalysisResourceItemImpl (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views.common.item;

import java.util.Collection;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.tools.api.views.common.item.AnalysisResourceItem;

/** The item of a representations resource of a session. */
public class AnalysisResourceItemImpl extends AbstractSessionItem implements AnalysisResourceItem {

	private final Resource resource;

	/** Creates the item. */
	public AnalysisResourceItemImpl(Session session, Resource resource, Object parent) {
		super(session, parent);
		this.resource = resource;
	}

	@Override
	public Object getWrappedObject() {
		return resource;
	}

	@Override
	public String getText() {
		return resource.getURI().lastSegment();
	}

	@Override
	public Collection<?> getChildren() {
		return resource.getContents();
	}
}
