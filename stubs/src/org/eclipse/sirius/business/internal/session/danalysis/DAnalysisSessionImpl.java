/* Stand-in for Sirius' DAnalysisSessionImpl (Sirius is not served by any registry). */
package org.eclipse.sirius.business.internal.session.danalysis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.sirius.business.api.session.SavingPolicy;
import org.eclipse.sirius.business.api.session.SessionListener;
import org.eclipse.sirius.business.api.session.SessionService;
import org.eclipse.sirius.common.tools.api.resource.ResourceSetSync;
import org.eclipse.sirius.common.tools.api.resource.ResourceSyncClient;
import org.eclipse.sirius.viewpoint.DAnalysisSessionEObject;
import org.eclipse.sirius.viewpoint.DView;
import org.eclipse.sirius.viewpoint.description.Viewpoint;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.TransactionalEditingDomainImpl;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.business.api.session.SessionStatus;
import org.eclipse.sirius.business.api.session.SiriusPreferences;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSelector;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSession;
import org.eclipse.sirius.tools.api.SiriusPlugin;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.impl.ViewpointFactoryImpl;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The default session: a representations file (XMI resource holding a {@link DAnalysis}) loaded in the
 * resource set of its own editing domain. Semantic resources are the resources of the analyses' models.
 */
public class DAnalysisSessionImpl implements DAnalysisSession, DAnalysisSessionEObject, ResourceSyncClient {

	private static final String PREFERENCES_NODE = "org.eclipse.sirius"; //$NON-NLS-1$

	private final TransactionalEditingDomain domain;

	private final Resource sessionResource;

	private boolean open;

	private boolean dirty;

	private DAnalysisSelector analysisSelector;

	private SiriusPreferences preferences;

	private final IResourceChangeListener fileChangeListener = this::reloadChangedFiles;

	/** Loads the representations file, or creates it in memory with an empty analysis when it does not exist. */
	public DAnalysisSessionImpl(URI sessionResourceURI) {
		domain = new TransactionalEditingDomainImpl();
		ResourceSet resourceSet = domain.getResourceSet();
		Map<String, Object> factories = resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap();
		// Representations files load as plain XMI in this stub, whereas Sirius registers its own
		// resource factory for them.
		factories.put("aird", new XMIResourceFactoryImpl()); //$NON-NLS-1$
		if (resourceSet.getURIConverter().exists(sessionResourceURI, null)) {
			sessionResource = resourceSet.getResource(sessionResourceURI, true);
		} else {
			sessionResource = resourceSet.createResource(sessionResourceURI);
			sessionResource.getContents().add(ViewpointFactoryImpl.createDAnalysis());
			dirty = true;
		}
		sessionResource.setTrackingModification(true);
		sessionResource.setModified(dirty);
		CommandStack stack = domain.getCommandStack();
		stack.addCommandStackListener(event -> {
			if (stack.getMostRecentCommand() != null) {
				boolean wasDirty = dirty;
				dirty = hasChangedResource(true, Set.of());
				if (dirty || wasDirty) {
					notifyListeners(dirty ? SessionListener.DIRTY : SessionListener.SYNC);
				}
			}
		});
	}

	/**
	 * Tells whether a resource of the domain, other than those told in sync, holds unsaved changes, as a
	 * repository resource that a save did not commit. After a change, a resource that does not track its
	 * modification counts as changed.
	 */
	private boolean hasChangedResource(boolean afterChange, Set<Resource> inSync) {
		return domain.getResourceSet().getResources().stream().filter(resource -> !inSync.contains(resource))
				.anyMatch(resource -> resource.isModified() || afterChange && !resource.isTrackingModification());
	}

	/**
	 * Reloads the loaded resources whose files were written by another hand while the session holds no unsaved
	 * change, as the host does when a workspace file changes under a clean session.
	 */
	private void reloadChangedFiles(IResourceChangeEvent event) {
		for (Resource resource : new ArrayList<>(domain.getResourceSet().getResources())) {
			IFile file = WorkspaceSynchronizer.getFile(resource);
			if (!dirty && file != null && event.getDelta().findMember(file.getFullPath()) != null
					&& resource.isLoaded() && isChangedOnDisk(resource)) {
				resource.unload();
				try {
					resource.load(Map.of());
				} catch (IOException e) {
					SiriusPlugin.getDefault().error("Could not reload " + resource.getURI(), e); //$NON-NLS-1$
				}
			}
		}
	}

	/** Tells whether the workspace file of a resource holds content written since the resource was loaded or saved. */
	public static boolean isChangedOnDisk(Resource resource) {
		IFile file = WorkspaceSynchronizer.getFile(resource);
		return file != null && file.exists() && file.getLocalTimeStamp() != resource.getTimeStamp();
	}

	/** Returns the analysis of the session resource. */
	public DAnalysis getMainAnalysis() {
		return sessionResource.getContents().stream().filter(DAnalysis.class::isInstance).map(DAnalysis.class::cast)
				.findFirst().orElse(null);
	}

	/** Returns the main analysis and every analysis it references, directly or not. */
	public Collection<DAnalysis> allAnalyses() {
		Set<DAnalysis> result = new LinkedHashSet<>();
		List<DAnalysis> toVisit = new ArrayList<>();
		DAnalysis main = getMainAnalysis();
		if (main != null) {
			toVisit.add(main);
		}
		while (!toVisit.isEmpty()) {
			DAnalysis analysis = toVisit.remove(0);
			if (!analysis.eIsProxy() && result.add(analysis)) {
				toVisit.addAll(analysis.getReferencedAnalysis());
			}
		}
		return result;
	}

	/** Returns the descriptors of the representations of every analysis of the session. */
	public List<DRepresentationDescriptor> getRepresentationDescriptors() {
		List<DRepresentationDescriptor> result = new ArrayList<>();
		for (DAnalysis analysis : allAnalyses()) {
			analysis.getOwnedViews().forEach(view -> result.addAll(view.getOwnedRepresentationDescriptors()));
		}
		return result;
	}

	@Override
	public Resource getSessionResource() {
		return sessionResource;
	}

	@Override
	public Set<Resource> getAllSessionResources() {
		Set<Resource> result = new LinkedHashSet<>();
		result.add(sessionResource);
		for (DAnalysis analysis : allAnalyses()) {
			if (analysis.eResource() != null) {
				result.add(analysis.eResource());
			}
		}
		return result;
	}

	@Override
	public Collection<Resource> getReferencedSessionResources() {
		Collection<Resource> result = new ArrayList<>(getAllSessionResources());
		result.remove(sessionResource);
		return result;
	}

	@Override
	public Collection<Resource> getSemanticResources() {
		Set<Resource> result = new LinkedHashSet<>();
		for (DAnalysis analysis : allAnalyses()) {
			for (EObject model : analysis.getModels()) {
				if (!model.eIsProxy() && model.eResource() != null) {
					result.add(model.eResource());
				}
			}
		}
		return new ArrayList<>(result);
	}

	@Override
	public void addSemanticResource(URI semanticResourceURI, IProgressMonitor monitor) {
		Resource resource = domain.getResourceSet().getResource(semanticResourceURI, true);
		DAnalysis main = getMainAnalysis();
		for (EObject root : resource.getContents()) {
			if (!main.getModels().contains(root)) {
				main.getModels().add(root);
				dirty = true;
			}
		}
	}

	@Override
	public TransactionalEditingDomain getTransactionalEditingDomain() {
		return domain;
	}

	@Override
	public void open(IProgressMonitor monitor) {
		if (!open) {
			getSemanticResources();
			open = true;
			ResourceSetSync.getOrInstallResourceSetSync(domain).registerClient(this);
			ResourcesPlugin.getWorkspace().addResourceChangeListener(fileChangeListener, IResourceChangeEvent.POST_CHANGE);
			SessionManager.INSTANCE.add(this);
			notifyListeners(SessionListener.OPENED);
		}
	}

	/**
	 * Saves the session and semantic resources that live in the workspace or in files and changed since the
	 * last save: those told modified, and those that do not track their modification when the session is dirty.
	 */
	@Override
	public void save(IProgressMonitor monitor) {
		// This stub writes the resources itself and never asks getSavingPolicy, whereas Sirius'
		// session saves through its saving policy.
		Set<Resource> resources = new LinkedHashSet<>(getAllSessionResources());
		resources.addAll(getSemanticResources());
		boolean failed = false;
		for (Resource resource : resources) {
			URI uri = resource.getURI();
			if ((uri.isPlatformResource() || uri.isFile())
					&& (resource.isModified() || dirty && !resource.isTrackingModification())) {
				try {
					resource.save(Map.of(Resource.OPTION_SAVE_ONLY_IF_CHANGED,
							Resource.OPTION_SAVE_ONLY_IF_CHANGED_MEMORY_BUFFER));
				} catch (IOException e) {
					failed = true;
					SiriusPlugin.getDefault().error("Could not save " + uri, e); //$NON-NLS-1$
				}
			}
		}
		if (!failed) {
			((BasicCommandStack) domain.getCommandStack()).saveIsDone();
			dirty = hasChangedResource(false, Set.of());
			notifyListeners(dirty ? SessionListener.DIRTY : SessionListener.SYNC);
		}
	}

	@Override
	public void close(IProgressMonitor monitor) {
		open = false;
		ResourceSetSync.getOrInstallResourceSetSync(domain).unregisterClient(this);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(fileChangeListener);
		SessionManager.INSTANCE.remove(this);
		notifyListeners(SessionListener.CLOSED);
		for (Resource resource : new ArrayList<>(domain.getResourceSet().getResources())) {
			resource.unload();
		}
		domain.getCommandStack().flush();
	}

	/**
	 * Follows the statuses told by the domain's synchronizer: the session is clean again when none of its
	 * resources is changed, each being told in sync or unmodified since saved.
	 */
	@Override
	public void statusesChanged(Collection<ResourceStatusChange> changes) {
		Set<Resource> inSync = changes.stream().filter(change -> change.getNewStatus() == ResourceSetSync.ResourceStatus.SYNC)
				.map(ResourceStatusChange::getResource).collect(java.util.stream.Collectors.toSet());
		if (dirty && !hasChangedResource(true, inSync)) {
			dirty = false;
			notifyListeners(SessionListener.SYNC);
		}
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public SessionStatus getStatus() {
		return dirty ? SessionStatus.DIRTY : SessionStatus.SYNC;
	}

	@Override
	public void setAnalysisSelector(DAnalysisSelector selector) {
		this.analysisSelector = selector;
	}

	/** Returns the analysis selector last set, or null. */
	public DAnalysisSelector getAnalysisSelector() {
		return analysisSelector;
	}

	@Override
	public String getID() {
		return sessionResource.getURI().toString();
	}

	@Override
	public SiriusPreferences getSiriusPreferences() {
		if (preferences == null) {
			preferences = new SessionPreferences();
		}
		return preferences;
	}

	@Override
	public String toString() {
		return getID();
	}

	/** Settings kept in the project of the representations file, or in memory outside the workspace. */
	private final class SessionPreferences implements SiriusPreferences {

		private static final String AUTO_REFRESH = "PREF_AUTO_REFRESH"; //$NON-NLS-1$

		private static final String REFRESH_ON_OPENING = "PREF_REFRESH_ON_REPRESENTATION_OPENING"; //$NON-NLS-1$

		private final IEclipsePreferences node;

		private boolean autoRefresh;

		private boolean refreshOnOpening;

		SessionPreferences() {
			IFile file = WorkspaceSynchronizer.getFile(sessionResource);
			node = file != null && file.getProject().isAccessible()
					? new ProjectScope(file.getProject()).getNode(PREFERENCES_NODE)
					: null;
			if (node != null) {
				autoRefresh = node.getBoolean(AUTO_REFRESH, false);
				refreshOnOpening = node.getBoolean(REFRESH_ON_OPENING, false);
			}
		}

		@Override
		public boolean isAutoRefresh() {
			return autoRefresh;
		}

		@Override
		public void setAutoRefresh(boolean value) {
			autoRefresh = value;
			store(AUTO_REFRESH, value);
		}

		@Override
		public boolean isRefreshOnRepresentationOpening() {
			return refreshOnOpening;
		}

		@Override
		public void setRefreshOnRepresentationOpening(boolean value) {
			refreshOnOpening = value;
			store(REFRESH_ON_OPENING, value);
		}

		private void store(String key, boolean value) {
			if (node != null) {
				node.putBoolean(key, value);
				try {
					node.flush();
				} catch (BackingStoreException e) {
					SiriusPlugin.getDefault().error(e.getMessage(), e);
				}
			}
		}
	}

	private final List<SessionListener> sessionListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	private ECrossReferenceAdapter crossReferencer;

	/** Saves the given resources that live in the workspace or in files. */
	@Override
	public SavingPolicy getSavingPolicy() {
		return (resources, options, monitor) -> {
			List<Resource> saved = new ArrayList<>();
			for (Resource resource : resources) {
				if (resource.getURI().isPlatformResource() || resource.getURI().isFile()) {
					try {
						resource.save(options);
						saved.add(resource);
					} catch (IOException e) {
						SiriusPlugin.getDefault().error("Could not save " + resource.getURI(), e); //$NON-NLS-1$
					}
				}
			}
			return saved;
		};
	}

	@Override
	public synchronized ECrossReferenceAdapter getSemanticCrossReferencer() {
		if (crossReferencer == null) {
			// Repository resources are also objects: they are adapted as resources.
			crossReferencer = new ECrossReferenceAdapter() {
				@Override
				public void setTarget(org.eclipse.emf.common.notify.Notifier target) {
					if (target instanceof Resource) {
						setTarget((Resource) target);
					} else {
						super.setTarget(target);
					}
				}

				@Override
				public void unsetTarget(org.eclipse.emf.common.notify.Notifier target) {
					if (target instanceof Resource) {
						unsetTarget((Resource) target);
					} else {
						super.unsetTarget(target);
					}
				}
			};
			domain.getResourceSet().eAdapters().add(crossReferencer);
		}
		return crossReferencer;
	}

	/** Returns the viewpoints of the selected views of the main analysis, or of all analyses. */
	@Override
	public Collection<Viewpoint> getSelectedViewpoints(boolean includeReferencedAnalysis) {
		Set<Viewpoint> result = new LinkedHashSet<>();
		for (DAnalysis analysis : includeReferencedAnalysis ? allAnalyses() : List.of(getMainAnalysis())) {
			for (DView view : analysis.getSelectedViews()) {
				if (view.getViewpoint() != null) {
					result.add(view.getViewpoint());
				}
			}
		}
		return result;
	}

	@Override
	public SessionService getServices() {
		// In this stub every key and object give a new empty list, whereas Sirius' service returns
		// the custom data kept in the analyses.
		return (key, object) -> new ArrayList<>();
	}

	/** Returns the resources of controlled parts of the models: none in the stand-in. */
	@Override
	public EList<Resource> getControlledResources() {
		return new BasicEList<>();
	}

	/** Adds a listener of the session's changes. */
	public void addListener(SessionListener listener) {
		sessionListeners.add(listener);
	}

	/** Removes a listener of the session's changes. */
	public void removeListener(SessionListener listener) {
		sessionListeners.remove(listener);
	}

	/** Tells the listeners of a change, and those of every session, given by its SessionListener code. */
	public void notifyListeners(int notification) {
		sessionListeners.forEach(listener -> listener.notify(notification));
		SessionManager.INSTANCE.notifySessionsListeners(this, notification);
	}
}
