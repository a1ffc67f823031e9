/*
 * Sirius analysis resource item for a session's semantic resource that also implements
 * ItemDecorator. The constructor passes the session, resource and parent through unchanged.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.common.ui.tools.api.view.common.item.ItemDecorator;
import org.eclipse.sirius.ui.tools.internal.views.common.item.AnalysisResourceItemImpl;

public class RemoteRepresentationsResourceItem extends AnalysisResourceItemImpl implements ItemDecorator {

	public RemoteRepresentationsResourceItem(Session aSession, Resource semanticResource, Object parent) {
		super(aSession, semanticResource, parent);
	}

}
