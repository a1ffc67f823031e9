/* Stand-in for Sirius' ModelingProject (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.modelingproject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.sirius.business.api.query.FileQuery;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.ext.base.Option;

/** The nature of a modeling project: a project whose representations file holds its session. */
public class ModelingProject implements IProjectNature {

	/** The nature id. */
	public static final String NATURE_ID = "org.eclipse.sirius.nature.modelingproject"; //$NON-NLS-1$

	private IProject project;

	/** Returns the modeling project of an open project with the nature, or none. */
	public static Option<ModelingProject> asModelingProject(IProject project) {
		if (hasModelingProjectNature(project)) {
			try {
				if (project.getNature(NATURE_ID) instanceof ModelingProject) {
					return Option.newSome((ModelingProject) project.getNature(NATURE_ID));
				}
			} catch (CoreException e) {
				// The nature is declared but cannot be made: use a plain one.
			}
			ModelingProject modelingProject = new ModelingProject();
			modelingProject.setProject(project);
			return Option.newSome(modelingProject);
		}
		return Option.newNone();
	}

	/** Tells whether the project is open and has the modeling nature. */
	public static boolean hasModelingProjectNature(IProject project) {
		try {
			return project != null && project.isOpen() && project.hasNature(NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	/** Returns the open session whose representations file is in the project, or null. */
	public Session getSession() {
		for (Session session : SessionManager.INSTANCE.getSessions()) {
			URI uri = session.getSessionResource().getURI();
			if (uri.isPlatformResource() && project.getName().equals(URI.decode(uri.segment(1)))) {
				return session;
			}
		}
		return null;
	}

	/** Returns the URI of the project's first representations file, or none. */
	public Option<URI> getMainRepresentationsFileURI(IProgressMonitor monitor) {
		IFile[] found = new IFile[1];
		try {
			project.accept(resource -> {
				if (found[0] == null && resource.getType() == IResource.FILE
						&& new FileQuery((IFile) resource).isSessionResourceFile()) {
					found[0] = (IFile) resource;
				}
				return found[0] == null;
			});
		} catch (CoreException e) {
			return Option.newNone();
		}
		return found[0] == null ? Option.newNone()
				: Option.newSome(URI.createPlatformResourceURI(found[0].getFullPath().toString(), true));
	}

	@Override
	public void configure() throws CoreException {
		// Nothing to set up: the representations file is created by the wizards.
	}

	@Override
	public void deconfigure() throws CoreException {
		// Nothing to remove.
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}

	private boolean valid = true;

	/** Marks the project valid or not (invalid: its representations file cannot be used). */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/** Tells whether the project is valid. */
	public boolean isValid() {
		return valid;
	}
}
