/* Stand-in: the content of the Sirius Model Explorer stand-in. */
package org.eclipse.sirius.ui.tools.internal.views.modelexplorer;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.business.api.session.SessionManagerListener;
import org.eclipse.sirius.business.internal.session.danalysis.DAnalysisSessionImpl;
import org.eclipse.sirius.ecore.extender.business.api.permission.IAuthorityListener;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.eclipse.sirius.ui.tools.internal.views.common.item.RepresentationItemImpl;

/**
 * Shows the open projects and their files; a representations file with an open session shows the
 * session's semantic resources, and those their elements, and the items of its representations. The
 * tree is refreshed when the workspace changes, when a session opens, changes or closes, when a resource of
 * a shown session is added, removed, loaded or unloaded (as another session's commit does), and when the
 * permission authority of a shown session sees locks change.
 */
public class ModelExplorerContentProvider implements ITreeContentProvider, IAuthorityListener, IResourceChangeListener, SessionManagerListener {

	private final Set<IPermissionAuthority> listenedAuthorities = ConcurrentHashMap.newKeySet();

	private StructuredViewer viewer;

	private final AtomicBoolean refreshPending = new AtomicBoolean();

	private final Set<ResourceSet> listenedResourceSets = ConcurrentHashMap.newKeySet();

	/** Refreshes the tree when a resource of a shown session is added, removed, loaded or unloaded. */
	private final AdapterImpl resourcesListener = new AdapterImpl() {
		@Override
		public void notifyChanged(Notification notification) {
			if (notification.getNotifier() instanceof ResourceSet
					|| notification.getFeatureID(Resource.class) == Resource.RESOURCE__IS_LOADED) {
				refresh();
			}
		}
	};

	/** Creates the provider, which listens to the workspace and the sessions until it is disposed. */
	public ModelExplorerContentProvider() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
		SessionManager.INSTANCE.addSessionsListener(this);
	}

	@Override
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		SessionManager.INSTANCE.removeSessionsListener(this);
		listenedAuthorities.forEach(authority -> authority.removeAuthorityListener(this));
		for (ResourceSet resourceSet : listenedResourceSets) {
			resourceSet.eAdapters().remove(resourcesListener);
			new java.util.ArrayList<>(resourceSet.getResources()).forEach(resource -> resource.eAdapters().remove(resourcesListener));
		}
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		refresh();
	}

	@Override
	public void notify(Session updated, int notification) {
		refresh();
	}

	@Override
	public void inputChanged(Viewer newViewer, Object oldInput, Object newInput) {
		this.viewer = newViewer instanceof StructuredViewer ? (StructuredViewer) newViewer : null;
	}

	@Override
	public Object[] getElements(Object input) {
		return getChildren(input);
	}

	@Override
	public Object[] getChildren(Object parent) {
		if (parent instanceof org.eclipse.sirius.ui.tools.api.views.common.item.CommonSessionItem) {
			return ((org.eclipse.sirius.ui.tools.api.views.common.item.CommonSessionItem) parent).getChildren().toArray();
		}
		if (parent instanceof IProject && org.eclipse.sirius.business.api.modelingproject.ModelingProject.asModelingProject((IProject) parent).some()) {
			Session session = org.eclipse.sirius.business.api.modelingproject.ModelingProject.asModelingProject((IProject) parent).get().getSession();
			if (session != null && session.isOpen()) {
				java.util.List<Object> children = new java.util.ArrayList<>();
				children.add(new org.eclipse.sirius.ui.tools.internal.views.common.item.ProjectDependenciesItemImpl(session, (IProject) parent));
				try {
					children.addAll(java.util.Arrays.asList(((IProject) parent).members()));
				} catch (CoreException e) {
					// Only the dependencies.
				}
				return children.toArray();
			}
		}
		try {
			if (parent instanceof IWorkspaceRoot) {
				return ((IWorkspaceRoot) parent).getProjects();
			}
			if (parent instanceof IContainer && ((IContainer) parent).isAccessible()) {
				return ((IContainer) parent).members();
			}
		} catch (CoreException e) {
			return new Object[0];
		}
		if (parent instanceof IFile) {
			Session session = getSession((IFile) parent);
			if (session != null) {
				IPermissionAuthority authority = PermissionAuthorityRegistry.getDefault()
						.getPermissionAuthority(session.getTransactionalEditingDomain().getResourceSet());
				if (listenedAuthorities.add(authority)) {
					authority.addAuthorityListener(this);
				}
				listenTo(session.getTransactionalEditingDomain().getResourceSet());
				java.util.List<Object> children = new java.util.ArrayList<>(session.getSemanticResources());
				if (session instanceof DAnalysisSessionImpl) {
					((DAnalysisSessionImpl) session).getRepresentationDescriptors()
							.forEach(descriptor -> children.add(new RepresentationItemImpl(descriptor)));
				}
				return children.toArray();
			}
		} else if (parent instanceof Resource) {
			return ((Resource) parent).getContents().toArray();
		} else if (parent instanceof EObject) {
			return ((EObject) parent).eContents().toArray();
		}
		return new Object[0];
	}

	/** Listens to the resource set and to each of its resources. */
	private void listenTo(ResourceSet resourceSet) {
		listenedResourceSets.add(resourceSet);
		if (!resourceSet.eAdapters().contains(resourcesListener)) {
			resourceSet.eAdapters().add(resourcesListener);
		}
		for (Resource resource : new java.util.ArrayList<>(resourceSet.getResources())) {
			if (!resource.eAdapters().contains(resourcesListener)) {
				resource.eAdapters().add(resourcesListener);
			}
		}
	}

	private static Session getSession(IFile file) {
		Session session = SessionManager.INSTANCE
				.getExistingSession(URI.createPlatformResourceURI(file.getFullPath().toString(), true));
		return session != null && session.isOpen() ? session : null;
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof org.eclipse.sirius.ui.tools.api.views.common.item.CommonSessionItem) {
			return ((org.eclipse.sirius.ui.tools.api.views.common.item.CommonSessionItem) element).getParent();
		}
		if (element instanceof IResource) {
			return ((IResource) element).getParent();
		}
		if (element instanceof EObject) {
			EObject container = ((EObject) element).eContainer();
			return container != null ? container : ((EObject) element).eResource();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof IProject) {
			return ((IProject) element).isOpen();
		}
		return element instanceof IContainer || getChildren(element).length > 0;
	}

	@Override
	public void notifyIsLocked(EObject instance) {
		refresh();
	}

	@Override
	public void notifyIsReleased(EObject instance) {
		refresh();
	}

	@Override
	public void notifyIsLocked(Collection<EObject> instances) {
		refresh();
	}

	@Override
	public void notifyIsReleased(Collection<EObject> instances) {
		refresh();
	}

	/**
	 * Refreshes the tree, its labels and so their decorations included, in the UI thread; the changes
	 * told while a refresh waits are covered by it.
	 */
	private void refresh() {
		StructuredViewer current = viewer;
		if (current != null && !current.getControl().isDisposed() && refreshPending.compareAndSet(false, true)) {
			current.getControl().getDisplay().asyncExec(() -> {
				refreshPending.set(false);
				if (!current.getControl().isDisposed()) {
					current.refresh(true);
				}
			});
		}
	}
}
