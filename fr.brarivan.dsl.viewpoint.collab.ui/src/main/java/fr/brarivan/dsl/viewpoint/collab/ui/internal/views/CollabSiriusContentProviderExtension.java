/*
 * Extends a Sirius tree view so that content held in CDO repositories appears under workspace
 * items. getChildren does most of the work. For a modeling project with an open session, it turns
 * the session's CDO resources into folder items, remote representations items or bare resources.
 * For a Project Dependencies item, it lists the CDO semantic resources. For viewpoint and
 * representation description items, it returns nothing but switches off their resource filter when
 * the session holds exactly one CDO resource. getParent maps a CDO resource back to its modeling
 * project or main analysis file.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.ext.base.Option;
import org.eclipse.sirius.ui.tools.api.views.common.item.ProjectDependenciesItem;
import org.eclipse.sirius.ui.tools.api.views.common.item.ViewpointItem;
import org.eclipse.sirius.ui.tools.internal.views.common.item.RepresentationDescriptionItemImpl;
import org.eclipse.sirius.ui.tools.internal.views.common.item.ViewpointItemImpl;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DAnalysisSessionEObject;

@SuppressWarnings("restriction")
public class CollabSiriusContentProviderExtension implements ITreeContentProvider {

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean hasChildren(Object element) {
		// Builds the whole child array just to test for emptiness, so the item creation and filter
		// switching done in getChildren also happen here.
		Object[] children = getChildren(element);
		if (children != null && children.length > 0) {
			return true;
		}
		return false;
	}

	@Override
	public Object getParent(Object element) {
		Object parent = null;
		if (element instanceof CDOResource) {
			// Any element that is not a CDO resource gets null. A CDO resource gets its session,
			// which may be null, unless the branch below finds a workspace file for it.
			Session session = SessionManager.INSTANCE.getSession((Resource) element);
			parent = session;
			// Only a session whose main resource has a platform resource URI maps to a workspace
			// file; other sessions keep the session itself as parent.
			if (session != null && session.isOpen() && session.getSessionResource().getURI().isPlatformResource()) {
				IFile mainAirdFile = WorkspaceSynchronizer.getFile(session.getSessionResource());
				Option<ModelingProject> modelingProj = ModelingProject.asModelingProject(mainAirdFile.getProject());
				if (modelingProj.some()) {
					// In a modeling project, the parent is the project itself;
					// otherwise it is the main analysis file.
					parent = modelingProj.get().getProject();
				} else {
					parent = mainAirdFile;
				}
			}
		}
		return parent;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// This provider supplies no root elements; its items appear only as children of the
		// parents handled in getChildren.
		return new Object[0];
	}

	@Override
	public Object[] getChildren(Object parent) {
		Object[] children = new Object[0];
		if (parent instanceof IProject) {
			Option<ModelingProject> modelingProject = ModelingProject.asModelingProject((IProject) parent);
			// Plain projects, and modeling projects without an open session, yield the empty
			// array.
			Session session = modelingProject.some() ? modelingProject.get().getSession() : null;
			if (session != null && session.isOpen()) {
				List<Object> childrenItems = new ArrayList<Object>();

				// Uses the semantic resources plus, for DAnalysisSessionEObject sessions, the
				// controlled ones; the helper drops any non-CDO resources among them.
				Iterable<Resource> resources = session.getSemanticResources();
				if (session instanceof DAnalysisSessionEObject) {
					resources = Iterables.concat(resources,
							((DAnalysisSessionEObject) session).getControlledResources());
				}
				childrenItems.addAll(getItemToDisplayFromCDOResource(session, parent, resources));

				// When the session holds several CDO resources, they are all
				// displayed as root items of the project.
				Set<Resource> allSessionResources = session.getAllSessionResources();
				// Counts CDO resources among all session resources; with one or none, only the
				// semantic and controlled lists feed the children.
				if (Iterables.size(Iterables.filter(allSessionResources, CDOResource.class)) > 1) {
					childrenItems.addAll(getItemToDisplayFromCDOResource(session, parent, allSessionResources));
				}
				children = childrenItems.toArray();
			}
		}
		// does the cdo content is under the representations.aird?
		if (parent instanceof ViewpointItemImpl) {
			ViewpointItemImpl vpItem = (ViewpointItemImpl) parent;
			Option<Session> session = vpItem.getSession();
			// No children are returned here; the point is the side effect, which lets the single
			// CDO resource's content show under this item.
			if (session.some() && session.get().isOpen()
					&& Iterables.size(Iterables.filter(session.get().getAllSessionResources(), CDOResource.class)) == 1) {
				vpItem.setFilterForResource(false);
			}
		}
		// does the cdo content is under the representations.aird?
		if (parent instanceof RepresentationDescriptionItemImpl) {
			RepresentationDescriptionItemImpl representationDescriptionItem = (RepresentationDescriptionItemImpl) parent;
			Option<Session> session = representationDescriptionItem.getSession();
			// The same switch as above, but only for items whose viewpoint item hangs directly
			// under a workspace file.
			if (isRepresentationDescriptionItemChildOfLocalRepresentationsResourceFile(representationDescriptionItem)
					&& session.some() && session.get().isOpen()
					&& Iterables.size(Iterables.filter(session.get().getAllSessionResources(), CDOResource.class)) == 1) {
				representationDescriptionItem.setFilterForResource(false);
			}
		}
		// Project Dependencies should list CDO resources contained in the
		// session
		if (parent instanceof ProjectDependenciesItem) {
			ProjectDependenciesItem projectDependenciesItem = (ProjectDependenciesItem) parent;
			Collection<Object> cdoChildren = new ArrayList<Object>();
			Option<Session> sessionOption = projectDependenciesItem.getSession();
			if (sessionOption.some() && sessionOption.get().isOpen()) {
				Session session = sessionOption.get();
				Iterable<CDOResource> cdoSessionResources = Iterables.filter(session.getSemanticResources(),
						CDOResource.class);
				for (CDOResource res : cdoSessionResources) {
					cdoChildren.add(new RemoteRepresentationsResourceItem(session, res, parent));
				}
			}
			// Replaces whatever was computed before; the array is empty when the session is absent
			// or closed.
			children = cdoChildren.toArray();
		}
		return children;
	}

	/**
	 * Maps each CDO resource with an open view to one child, passing the given parent to each new
	 * item. A resource at least two folders deep becomes a folder item. A resource whose first
	 * root is a DAnalysis becomes a remote representations item. Any other resource is added
	 * itself, and non-CDO resources are skipped.
	 */
	private List<Object> getItemToDisplayFromCDOResource(Session session, Object parent, Iterable<Resource> resources) {
		List<Object> children = new ArrayList<Object>();
		for (CDOResource resource : Iterables.filter(resources, CDOResource.class)) {
			// To avoid possible exception on closed CDOView
			if (!resource.cdoView().isClosed()) {
				// Check if the resource is contained into folder
				CDOResourceFolder cdoResourceFolder = getCDOResourceFolder(resource);
				if (cdoResourceFolder != null) {
					// if it is the case, create specific ResourcesFolderItem
					children.add(new ResourcesFolderItemImpl(session,
							cdoResourceFolder, parent));
				} else {
					// A resource with no contents yet is listed as a resource.
					EObject resourceRoot = resource.getContents().isEmpty() ? null
							: CDOUtil.getEObject(resource.getContents().iterator().next());
					// Only the first root is examined, after CDOUtil.getEObject resolves it.
					if (resourceRoot instanceof DAnalysis) {
						children.add(new RemoteRepresentationsResourceItem(session, resource, parent));
					} else {
						children.add(resource);
					}
				}
			}
		}
		return children;
	}

	/**
	 * Returns the ancestor folder of the given cdoResource that sits directly
	 * under a top-level folder, or null if the resource is not inside a
	 * nested folder.
	 * 
	 * @param cdoResource
	 *            The {@link CDOResource} to check
	 * @return the matching ancestor {@link CDOResourceFolder} of the
	 *         {@link CDOResource} if any, else return null.
	 */
	private CDOResourceFolder getCDOResourceFolder(CDOResource cdoResource) {
		CDOResourceFolder cdoResourceFolder = null;
		CDOResourceFolder currentCDOResourceFolder = cdoResource.getFolder();
		if (currentCDOResourceFolder != null) {
			CDOResourceFolder parentCDOResourceFolder = currentCDOResourceFolder.getFolder();
			// Climbs until the folder above has no folder. For /a/b/c/res, current starts at c and
			// parent at b; b has folder a, so current becomes b and parent a; a has none, so b is
			// returned. For /a/b/res the loop never runs and b is returned; for /a/res parent is
			// null, so null is returned.
			while (parentCDOResourceFolder != null && parentCDOResourceFolder.getFolder() != null) {
				currentCDOResourceFolder = parentCDOResourceFolder;
				parentCDOResourceFolder = currentCDOResourceFolder.getFolder();
			}
			if (parentCDOResourceFolder != null) {
				cdoResourceFolder = currentCDOResourceFolder;
			}
		}
		return cdoResourceFolder;
	}

	/**
	 * True only when the item's parent is a ViewpointItem whose own parent is an IFile with the
	 * extension exactly "aird". The match is case-sensitive, and a file with no extension gives
	 * false.
	 */
	private boolean isRepresentationDescriptionItemChildOfLocalRepresentationsResourceFile(
			RepresentationDescriptionItemImpl representationDescriptionItem) {
		boolean isRepresentationDescriptionItemChildOfLocalRepresentationsResourceFile = false;
		if (representationDescriptionItem.getParent() instanceof ViewpointItem) {
			ViewpointItem parentSiriusItem = (ViewpointItem) representationDescriptionItem.getParent();
			if (parentSiriusItem.getParent() instanceof IFile) {
				IFile file = (IFile) parentSiriusItem.getParent();
				isRepresentationDescriptionItemChildOfLocalRepresentationsResourceFile = "aird"
						.equals(file.getFileExtension());
			}
		}
		return isRepresentationDescriptionItemChildOfLocalRepresentationsResourceFile;
	}

}
