/* Stand-in for Sirius' ResourceDeltaVisitor (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.api.views.modelexplorerview.resourcelistener;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.business.api.query.FileQuery;
import org.eclipse.sirius.business.api.resource.strategy.ResourceStrategyRegistry;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.internal.session.danalysis.DAnalysisSessionImpl;
import org.eclipse.sirius.ext.base.Option;

/** Visits the changes of modeling projects; a model file added to one becomes a semantic resource of its session. */
public class ResourceDeltaVisitor implements IResourceDeltaVisitor {

	@Override
	public boolean visit(IResourceDelta delta) {
		IResource resource = delta.getResource();
		if (resource.getType() == IResource.PROJECT) {
			return ModelingProject.hasModelingProjectNature((IProject) resource);
		}
		if (resource.getType() == IResource.FILE && !new FileQuery((IFile) resource).isSessionResourceFile()) {
			Option<ModelingProject> project = ModelingProject.asModelingProject(resource.getProject());
			Session session = project.some() ? project.get().getSession() : null;
			if (session != null && session.isOpen()) {
				visitFileWithOpenedRepresentationsFile(delta, (IFile) resource, session);
			}
		}
		return true;
	}

	/**
	 * Adds an added model file to the session, through its command stack, unless the session's representations
	 * file holds content written by another hand that the session has not loaded yet: that file tells the
	 * session's models once the session reloads it.
	 */
	protected void visitFileWithOpenedRepresentationsFile(IResourceDelta delta, IFile file, Session session) {
		URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
		if (delta.getKind() == IResourceDelta.ADDED && ResourceStrategyRegistry.getInstance().isPotentialSemanticResource(uri)
				&& ResourceStrategyRegistry.getInstance().isLoadableModel(uri, session)
				&& session.getSemanticResources().stream().noneMatch(r -> uri.equals(r.getURI()))
				&& !DAnalysisSessionImpl.isChangedOnDisk(session.getSessionResource())) {
			session.getTransactionalEditingDomain().getCommandStack()
					.execute(new RecordingCommand(session.getTransactionalEditingDomain()) {
						@Override
						protected void doExecute() {
							session.addSemanticResource(uri, new NullProgressMonitor());
						}
					});
		}
	}
}
