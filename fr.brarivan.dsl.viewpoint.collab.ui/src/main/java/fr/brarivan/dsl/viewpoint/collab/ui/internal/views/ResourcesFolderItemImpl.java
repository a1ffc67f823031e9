/*
 * Shows one CDO resource folder as a tree item and lists only the nodes in it that belong to the
 * session. getChildren looks at the folder's direct nodes. It keeps the resources the session
 * knows, and turns each subfolder that holds a session resource at some depth into another item of
 * this class. The inherited session is cast to DAnalysisSessionEObject, so any other session type
 * makes listing fail with a ClassCastException.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.tools.api.views.common.item.ResourcesFolderItem;
import org.eclipse.sirius.ui.tools.internal.views.common.item.AbstractFolderItem;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DAnalysisSessionEObject;

/**
 * Implementation of the
 * {@link org.eclipse.sirius.ui.tools.api.views.common.item.ResourcesFolderItem}
 * for a {@link CDOResourceFolder}.
 */
@SuppressWarnings({ "restriction" })
public class ResourcesFolderItemImpl extends AbstractFolderItem implements ResourcesFolderItem {

	// Set once in the constructor; every query below reads nodes and names through this folder's
	// CDO view.
	private CDOResourceFolder cdoResourceFolder;

	/**
	 * Create an instance of {@link ResourcesFolderItemImpl}.
	 * 
	 * @param session
	 *            Collaborative session to get all resources from.
	 * @param cdoResourceFolder
	 *            the folder represented by this item.
	 * @param parent
	 *            the parent of this item.
	 */
	public ResourcesFolderItemImpl(Session session, CDOResourceFolder cdoResourceFolder, Object parent) {
		super(session, parent);
		this.cdoResourceFolder = cdoResourceFolder;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.sirius.ui.tools.api.views.common.item.ResourcesFolderItem#getText()
	 */
	public String getText() {
		String text = ""; //$NON-NLS-1$
		// Once the view is closed, the label is the empty string, so the name is never read
		// through a closed view.
		if (!this.cdoResourceFolder.cdoView().isClosed()) {
			text = this.cdoResourceFolder.getName();
		}
		return text;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.sirius.ui.tools.api.views.common.item.ResourcesFolderItem#getChildren()
	 */
	public Collection<?> getChildren() {
		Collection<Object> children = new ArrayList<Object>();
		Collection<CDOResourceNode> nodes = cdoResourceFolder.getNodes();
		for (CDOResourceNode node : nodes) {
			if (node instanceof CDOResource) {
				CDOResource cdoResource = (CDOResource) node;
				// A resource is skipped when it is not among the session's semantic, controlled or
				// session resources.
				if (isCDOResourceOfSession(cdoResource)) {
					// check if the resource contain a DAnalysis object
					if (!cdoResource.getContents().isEmpty()
							&& CDOUtil.getEObject(cdoResource.getContents().get(0)) instanceof DAnalysis) {
						// wrapper for a representations resource
						children.add(new RemoteRepresentationsResourceItem(session, cdoResource, this));
					} else {
						// Session resources whose first root is not a DAnalysis, including empty
						// resources, are shown as the raw CDOResource.
						children.add(cdoResource);
					}
				}
			} else if (node instanceof CDOResourceFolder) {
				CDOResourceFolder subCDOResourceFolder = (CDOResourceFolder) node;
				// Subfolders with no session resource anywhere below them are hidden rather than
				// shown empty.
				if (isCDOResourceFolderOfSessionCDOResource(subCDOResourceFolder)) {
					children.add(new ResourcesFolderItemImpl(session, subCDOResourceFolder, this));
				}
			}
		}
		return children;
	}

	private boolean isCDOResourceOfSession(CDOResource cdoResource) {
		return session.getSemanticResources().contains(cdoResource)
				|| ((DAnalysisSessionEObject) session).getControlledResources().contains(cdoResource)
				|| session.getAllSessionResources().contains(cdoResource);
	}

	private boolean isCDOResourceFolderOfSessionCDOResource(CDOResourceFolder subCDOResourceFolder) {
		boolean isCDOResourceFolderOfSessionCDOResource = false;

		// Only CDOResource instances from the three collections are checked, so non-CDO resources
		// never make a folder visible.
		Iterable<CDOResource> cdoResources = Iterables
				.filter(Iterables.concat(session.getSemanticResources(), ((DAnalysisSessionEObject) session).getControlledResources(),
						session.getAllSessionResources()), CDOResource.class);
		for (CDOResource cdoResource : cdoResources) {
			if (isContainedInCDOResourceFolder(cdoResource, subCDOResourceFolder)) {
				isCDOResourceFolderOfSessionCDOResource = true;
				break;
			}
		}

		return isCDOResourceFolderOfSessionCDOResource;
	}

	private boolean isContainedInCDOResourceFolder(CDOResourceNode cdoResourceNode, CDOResourceFolder subCDOResourceFolder) {
		// Walks up the folder chain until it finds a match or reaches the top. Example: for a
		// resource r in a/b/c and folder a, r's folder c is not a, so the walk goes on to c, whose
		// folder b is not a, then to b, whose folder is a, and the result is true.
		return cdoResourceNode.getFolder() == subCDOResourceFolder
				|| (cdoResourceNode.getFolder() != null && isContainedInCDOResourceFolder(cdoResourceNode.getFolder(), subCDOResourceFolder));
	}
}
