package fr.brarivan.dsl.viewpoint.collab.internal.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.ext.base.Option;
import org.eclipse.sirius.viewpoint.DAnalysis;

import fr.brarivan.dsl.viewpoint.collab.internal.session.SessionHelper;

/**
 * Tells the modeling projects of the workspace that are only local from those that are shared: a
 * shared one's representations file refers to a representation set in a repository.
 */
public final class SharedModelingProjectUtil {

	private SharedModelingProjectUtil() {
	}

	/**
	 * Tells whether a project is an open modeling project that is not shared.
	 * 
	 * @param project
	 *            the project
	 * @return true for a local modeling project
	 */
	public static boolean isLocalModelingProject(IProject project) {
		// A closed project or one without the modeling nature is not a local modeling project.
		if (!project.isOpen() || !ModelingProject.hasModelingProjectNature(project)) {
			return false;
		}
		Option<ModelingProject> modelingProject = ModelingProject.asModelingProject(project);
		if (!modelingProject.some()) {
			return false;
		}
		Option<URI> airdURI = modelingProject.get().getMainRepresentationsFileURI(new NullProgressMonitor());
		// A modeling project with no main representations file counts as local.
		return !airdURI.some() || !refersToRepository(airdURI.get());
	}

	/**
	 * Returns the local modeling projects of the workspace.
	 * 
	 * @return the projects
	 */
	public static List<IProject> getLocalModelingProjects() {
		List<IProject> projects = new ArrayList<>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (isLocalModelingProject(project)) {
				projects.add(project);
			}
		}
		return projects;
	}

	private static boolean refersToRepository(URI airdURI) {
		try {
			// Loaded into a fresh resource set on each call, apart from any open session.
			Resource aird = new ResourceSetImpl().getResource(airdURI, true);
			for (EObject root : aird.getContents()) {
				if (root instanceof DAnalysis) {
					// Read without resolving: a repository is not reached to answer.
					List<?> referencedAnalyses = (List<?>) root.eGet(root.eClass().getEStructuralFeature("referencedAnalysis"), //$NON-NLS-1$
							false);
					for (Object referenced : referencedAnalyses) {
						// Only an unresolved reference has a proxy URI. With resolution off, a
						// reference that is not a proxy gives null and is skipped.
						URI uri = ((InternalEObject) referenced).eProxyURI();
						if (uri != null && SessionHelper.CDO_SCHEME.equals(uri.scheme())) {
							return true;
						}
					}
				}
			}
		} catch (RuntimeException e) {
			// An unreadable representations file is not shared.
		}
		return false;
	}
}
