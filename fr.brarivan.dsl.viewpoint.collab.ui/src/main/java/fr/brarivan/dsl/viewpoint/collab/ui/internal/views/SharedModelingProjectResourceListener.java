package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.sirius.business.api.resource.strategy.ResourceStrategyRegistry;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.tools.api.views.modelexplorerview.resourcelistener.DefaultModelingProjectResourceListener;
import org.eclipse.sirius.ui.tools.api.views.modelexplorerview.resourcelistener.ResourceDeltaVisitor;
import org.eclipse.ui.PlatformUI;

/**
 * Listener of changes on the resources that an active session holds. In case of
 * shared modeling project, collects the local semantic resources being dropped
 * and schedules a job moving them to the model repository.
 */
public class SharedModelingProjectResourceListener extends DefaultModelingProjectResourceListener {

	/**
	 * The local semantic resources, per session, to move into the model
	 * repository. This is filled by the delta visitor (see
	 * {@link CollabResourceDeltaVisitor}) and used to launch the
	 * MoveLocalResourceToRepoJob.
	 */
	protected Map<Session, Set<DropSemanticResourceData>> semanticResourcesURIsToMoveToModelRepoPerSession = new LinkedHashMap<>();

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// Without a workbench window, the whole event is ignored, including the default processing
		// in super.
		if (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getWorkbenchWindows().length == 0) {
			// Only process events when a workbench window is available.
			return;
		}
		// This call runs the visitor from getResourceDeltaVisitor, which fills the per-session
		// map. The check below must come after it.
		super.resourceChanged(event);

		/*
		 * Launch the job moving the collected local resources to the model
		 * repository.
		 */
		if (event.getDelta() != null && !semanticResourcesURIsToMoveToModelRepoPerSession.isEmpty()) {
			// The job gets a copy of the map because the map is cleared just after. The
			// per-session sets are shared, but later drops go into new sets, since the cleared map
			// returns null for every session.
			Job moveLocalResourceToRepoJob = new MoveLocalResourceToRepoJob(
					new LinkedHashMap<Session, Set<DropSemanticResourceData>>(this.semanticResourcesURIsToMoveToModelRepoPerSession));
			moveLocalResourceToRepoJob.schedule();
			// Clearing keeps the next event from scheduling the same files again.
			semanticResourcesURIsToMoveToModelRepoPerSession.clear();
		}
	}

	/**
	 * Method that will determine if the given IFile dropped on a Sirius session
	 * holding a model repository is considered as a semantic resource to add to
	 * the model repository. If the session is not connected to a model
	 * repository, the file will not be considered as a semantic resource file
	 * to add.
	 * 
	 * @param file
	 *            the file to check if it is a semantic resource to add to the
	 *            model repository
	 * @param session
	 *            the session to which the resource has been dropped
	 * @return true if the given file is considered as a semantic resource file
	 *         to add to the model repository.
	 */
	protected boolean isLocalResourceBeingDroppedOnASharedModelingProject(IFile file, Session session) {
		boolean isConnectedProject = false;
		try {
			// A connection failure counts the same as having no repository manager: the project is
			// treated as not connected.
			isConnectedProject = CDORepositoryManagerRegistry.getRepositoryManager(session) != null;
		} catch (RepositoryConnectionException e) {
			// do nothing
		}

		boolean isSemanticResourceFileToUpload = false;
		if (isConnectedProject) {
			URI uri = URI
					.createPlatformResourceURI(file.getFullPath().toString(), true);
			// The file must be both a potential semantic resource and loadable in this session.
			isSemanticResourceFileToUpload = ResourceStrategyRegistry.getInstance().isPotentialSemanticResource(uri)
					&& ResourceStrategyRegistry.getInstance().isLoadableModel(uri, session);
		}
		return isSemanticResourceFileToUpload;
	}

	/**
	 * Once we know that the dropped resource is a semantic resource to add to
	 * the model repository, this method registers the data needed to move it
	 * to the model repository.
	 * 
	 * @param delta
	 *            the delta of the resource dropped
	 * @param file
	 *            the <i>IFile</i> of the resource dropped
	 * @param session
	 *            the session the file has been dropped onto
	 */
	protected void handleLocalSemanticResourceBeingDroppedOnSharedProject(IResourceDelta delta, IFile file, Session session) {
		// The delta path is the file's new location. The moved-from path is kept alongside it and
		// is null when the file was not moved in.
		URI droppedResourceURI = URI
				.createPlatformResourceURI(delta.getFullPath().toString(), true);
		Set<DropSemanticResourceData> semanticResourcesURIsToMove = semanticResourcesURIsToMoveToModelRepoPerSession.get(session);
		// The per-session set is created on first use. LinkedHashSet keeps drop order and drops
		// entries equal under DropSemanticResourceData.equals.
		if (semanticResourcesURIsToMove == null) {
			semanticResourcesURIsToMove = new LinkedHashSet<DropSemanticResourceData>();
			semanticResourcesURIsToMoveToModelRepoPerSession.put(session, semanticResourcesURIsToMove);
		}
		DropSemanticResourceData dropSemanticResourceData = new DropSemanticResourceData(droppedResourceURI, file, delta.getMovedFromPath());
		semanticResourcesURIsToMove.add(dropSemanticResourceData);
	}

	/**
	 * Method that defines the resource delta visitor for the op resourceChanged
	 * to generate if an event should be processed or not.
	 */
	@Override
	protected ResourceDeltaVisitor getResourceDeltaVisitor() {
		// A new visitor is made per call and bound to this listener so it can call the protected
		// drop methods.
		return new CollabResourceDeltaVisitor(this);
	}

}
