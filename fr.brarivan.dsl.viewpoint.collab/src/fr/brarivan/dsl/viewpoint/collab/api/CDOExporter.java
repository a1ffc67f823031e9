package fr.brarivan.dsl.viewpoint.collab.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.common.lob.CDOBlob;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.image.RemoteImageRegistryService;
import fr.brarivan.dsl.viewpoint.collab.model.remoteImage.RemoteImageRegistry;

/**
 * Brings repository resources, with the repository resources they reference, into the workspace:
 * each one is saved as a local file at its repository path, under the local project that the
 * mappings give for its remote project.
 */
public class CDOExporter extends AbstractImporterExporter {

	/**
	 * Exports repository resources, and the repository resources they reference, into the workspace.
	 * 
	 * @param resourceURIs
	 *            the URIs of the repository resources
	 * @param repositoryManager
	 *            the repository
	 * @param replaceExisting
	 *            whether an existing local file is replaced; if not, it is left as it is
	 * @param imageMode
	 *            which images go along
	 * @param mappings
	 *            the local project name, keyed by the remote project name (the first segment of
	 *            a repository path); a project without mapping keeps its name
	 * @param monitor
	 *            the progress monitor
	 * @return the workspace paths of the files written
	 * @throws CoreException
	 *             if a local file cannot be written
	 */
	public Set<String> exportResourcesFromRepository(Set<URI> resourceURIs, CDORepositoryManager repositoryManager,
			boolean replaceExisting, ImportExportImageMode imageMode, Map<?, ?> mappings, IProgressMonitor monitor)
			throws CoreException {
		// One unit per requested URI plus one for the end. Referenced resources found later report
		// a unit each beyond this total.
		monitor.beginTask("", resourceURIs.size() + 1); //$NON-NLS-1$
		CDOTransaction transaction;
		try {
			transaction = repositoryManager.getCurrentCDOSession().openTransaction();
		} catch (RuntimeException e) {
			throw new RepositoryConnectionException(e.getMessage(), e);
		}
		try {
			ResourceSet localResourceSet = new ResourceSetImpl();
			Map<Resource, Resource> sourcesToTargets = new LinkedHashMap<>();
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			List<Resource> sources = new ArrayList<>();
			for (URI resourceURI : resourceURIs) {
				sources.add(transaction.getResource(CDOURIUtil.extractResourcePath(resourceURI)));
			}
			// The repository resources that the exported ones reference go along with them.
			Set<Resource> visited = new LinkedHashSet<>(sources);
			// An index loop, because sources grows during the loop; a for-each would throw
			// ConcurrentModificationException.
			for (int i = 0; i < sources.size(); i++) {
				Resource source = sources.get(i);
				String localPath = toLocalPath(CDOURIUtil.extractResourcePath(source.getURI()), mappings);
				// An existing local file that is not replaced gets no target and is not copied,
				// but its references are still followed.
				if (replaceExisting || !root.getFile(new Path(localPath)).exists()) {
					ensurePathAvailability(localPath);
					Resource target = localResourceSet.createResource(URI.createPlatformResourceURI(localPath, true));
					sourcesToTargets.put(source, target);
				}
				for (EObject referenced : EcoreUtil.ExternalCrossReferencer.find(source.getContents()).keySet()) {
					Resource resource = referenced.eResource();
					// Only repository resources are followed; add returns false for one already
					// seen, so cycles end.
					if (resource instanceof CDOResource && visited.add(resource)) {
						sources.add(resource);
					}
				}
				monitor.worked(1);
			}
			// Runs once every target exists, so references between exported resources point at the
			// local copies.
			copyContents(sourcesToTargets);
			Set<String> writtenPaths = new LinkedHashSet<>();
			for (Resource target : sourcesToTargets.values()) {
				target.save(Collections.emptyMap());
				writtenPaths.add(target.getURI().toPlatformString(true));
			}
			// A null mode is treated like NONE. Images are matched against every source, including
			// those not written.
			if (imageMode != null && imageMode != ImportExportImageMode.NONE) {
				exportImages(transaction, sources, imageMode, replaceExisting, mappings);
			}
			monitor.worked(1);
			return writtenPaths;
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, CDOSiriusActivator.PLUGIN_ID, e.getMessage(), e));
		} finally {
			// The transaction is closed on every path, including failures.
			transaction.close();
			monitor.done();
		}
	}

	/**
	 * Writes the repository's images, all of them or those that the resources name in a text attribute, into
	 * the workspace at their path without "cdo:/".
	 */
	private void exportImages(CDOTransaction transaction, List<Resource> sources, ImportExportImageMode imageMode,
			boolean replaceExisting, Map<?, ?> mappings) throws CoreException, IOException {
		Set<Object> texts = new HashSet<>();
		// Every string attribute value of every source object is collected. An image counts as
		// used when its raw or decoded key is among them, e.g. key "cdo:/p/a%20b.png" matches the
		// text "cdo:/p/a b.png".
		if (imageMode == ImportExportImageMode.USED) {
			for (Resource source : sources) {
				for (TreeIterator<EObject> objects = source.getAllContents(); objects.hasNext();) {
					EObject object = objects.next();
					for (EAttribute attribute : object.eClass().getEAllAttributes()) {
						Object value = object.eGet(attribute);
						if (value instanceof String) {
							texts.add(value);
						}
					}
				}
			}
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		RemoteImageRegistry registry = RemoteImageRegistryService.INSTANCE.getRemoteImageRegistry(transaction);
		for (Map.Entry<String, CDOBlob> entry : registry.getEntries()) {
			String path = URI.decode(entry.getKey());
			if (imageMode == ImportExportImageMode.ALL || texts.contains(entry.getKey()) || texts.contains(path)) {
				// E.g. "cdo:/proj/img/a.png" becomes "proj/img/a.png" before the project mapping
				// is applied.
				if (path.startsWith(IMAGE_PATH_PREFIX)) {
					path = path.substring(IMAGE_PATH_PREFIX.length());
				}
				String localPath = toLocalPath(new Path(path).makeRelative().toString(), mappings);
				IFile file = root.getFile(new Path(localPath));
				if (replaceExisting || !file.exists()) {
					ensurePathAvailability(localPath);
					try (InputStream contents = entry.getValue().getContents()) {
						// With replaceExisting, the file may already exist, and create would then
						// fail.
						if (file.exists()) {
							file.setContents(contents, true, false, null);
						} else {
							file.create(contents, true, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Makes sure that a file can be written at the given workspace path: creates and opens its
	 * project and creates its folders.
	 * 
	 * @param fileFullPath
	 *            the workspace path of the file
	 * @throws CoreException
	 *             if the project or a folder cannot be created
	 */
	protected void ensurePathAvailability(String fileFullPath) throws CoreException {
		Path path = new Path(fileFullPath);
		// The first segment is the project. It is created and opened when needed.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
		if (!project.exists()) {
			project.create(null);
		}
		if (!project.isOpen()) {
			project.open(null);
		}
		IContainer container = project;
		// Skips the first segment, the project, and the last one, the file name. For
		// "/p/a/b/f.xmi", folders p/a and p/a/b are created.
		for (int i = 1; i < path.segmentCount() - 1; i++) {
			IFolder folder = container.getFolder(new Path(path.segment(i)));
			if (!folder.exists()) {
				folder.create(true, true, null);
			}
			container = folder;
		}
	}

	/**
	 * Only the first segment is mapped. With {"remote"="local"}, "/remote/f/m.xmi" gives
	 * "/local/f/m.xmi", while the unmapped "other/m.xmi" gives "/other/m.xmi". The lookup key is a
	 * String, so keys of any other type never match.
	 */
	private static String toLocalPath(String path, Map<?, ?> mappings) {
		Path repositoryPath = new Path(path);
		Object localProject = mappings.get(repositoryPath.segment(0));
		if (localProject == null) {
			return repositoryPath.makeAbsolute().toString();
		}
		return new Path(localProject.toString()).append(repositoryPath.removeFirstSegments(1)).makeAbsolute()
				.toString();
	}
}
