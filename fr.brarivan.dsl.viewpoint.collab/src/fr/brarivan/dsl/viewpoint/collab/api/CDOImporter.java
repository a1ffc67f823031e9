package fr.brarivan.dsl.viewpoint.collab.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.image.RemoteImageRegistryService;
import fr.brarivan.dsl.viewpoint.collab.model.remoteImage.RemoteImageRegistry;

/**
 * Sends local model files to a repository: each one becomes a repository resource at the same path,
 * or at the path that the mappings give, in one commit.
 */
public class CDOImporter extends AbstractImporterExporter {

	/**
	 * Imports local files into the repository.
	 * 
	 * @param localURIs
	 *            the platform URIs of the local files
	 * @param repositoryManager
	 *            the repository
	 * @param replaceExisting
	 *            whether a resource that already exists in the repository is replaced; if not, it
	 *            is left as it is
	 * @param mappings
	 *            the repository path of a local file, keyed by its URI; a file without mapping
	 *            keeps its workspace path
	 * @param monitor
	 *            the progress monitor
	 * @return the repository paths of the imported resources
	 * @throws CommitException
	 *             if the repository refuses the commit
	 * @throws CoreException
	 *             if a local file cannot be read or refers to what cannot be resolved
	 */
	public Set<String> importLocalFilesIntoRepository(Set<URI> localURIs, CDORepositoryManager repositoryManager,
			boolean replaceExisting, Map<?, ?> mappings, IProgressMonitor monitor)
			throws CommitException, CoreException {
		// One unit of work per file, skipped or not, plus one for the commit; 3 files give 4
		// units, so progress always reaches the total.
		monitor.beginTask("", localURIs.size() + 1); //$NON-NLS-1$
		// All files go through this one transaction, so they are committed together or not at all.
		CDOTransaction transaction = openTransaction(repositoryManager);
		try {
			// A fresh resource set, so that references between the imported files resolve to
			// resources loaded here.
			ResourceSet localResourceSet = new ResourceSetImpl();
			// Insertion order keeps the contents copied in the order of the given URIs.
			Map<Resource, Resource> sourcesToTargets = new LinkedHashMap<>();
			Set<String> importedPaths = new LinkedHashSet<>();
			for (URI localURI : localURIs) {
				// Mappings are keyed by the URI's string form, so a map keyed by URI objects finds
				// nothing here.
				Object mapped = mappings.get(localURI.toString());
				// A decoded workspace path, such as "/project/model.ecore", stands as the
				// repository path.
				String path = mapped != null ? mapped.toString() : localURI.toPlatformString(true);
				// Checked before getOrCreateResource, which creates the resource, so the status
				// can tell a replaced resource from a new one.
				boolean exists = transaction.hasResource(path);
				if (!exists || replaceExisting) {
					// A skipped file is never loaded, so an unreadable file that is not imported
					// cannot fail the import.
					sourcesToTargets.put(load(localResourceSet, localURI), transaction.getOrCreateResource(path));
					setStatus(exists ? ImportExportResourceStatus.OVERRIDDEN_IMPORTED_TO_SERVER
							: ImportExportResourceStatus.IMPORTED_TO_SERVER, path);
					importedPaths.add(path);
				}
				monitor.worked(1);
			}
			// Runs only once every source is loaded and every target resource exists.
			copyContents(sourcesToTargets);
			transaction.setCommitComment(commitComment);
			transaction.commit();
			monitor.worked(1);
			return importedPaths;
		} finally {
			// The transaction is closed even when loading or the commit fails, so nothing of a
			// failed import is committed.
			transaction.close();
			monitor.done();
		}
	}

	/**
	 * Imports local files and images into the repository.
	 * 
	 * @param localURIs
	 *            the platform URIs of the local files
	 * @param repositoryManager
	 *            the repository
	 * @param replaceExisting
	 *            whether existing resources are replaced
	 * @param checkProxies
	 *            whether the references of the files must all resolve
	 * @param images
	 *            the workspace paths of the images to send
	 * @param replaceExistingImages
	 *            whether existing images are replaced
	 * @param mappings
	 *            the repository paths, keyed by local URI
	 * @param monitor
	 *            the progress monitor
	 * @return the repository paths of the imported resources
	 * @throws CommitException
	 *             if the repository refuses the commit
	 * @throws CoreException
	 *             if a local file cannot be read
	 */
	public Set<String> importLocalFilesIntoRepository(Set<URI> localURIs, CDORepositoryManager repositoryManager,
			boolean replaceExisting, boolean checkProxies, List<String> images, boolean replaceExistingImages,
			Map<?, ?> mappings, IProgressMonitor monitor) throws CommitException, CoreException {
		// Images go in a second commit after the files, so a failure with an image leaves the
		// files already committed.
		Set<String> importedPaths = importLocalFilesIntoRepository(localURIs, repositoryManager, replaceExisting, mappings,
				monitor);
		if (images != null && !images.isEmpty()) {
			importImages(images, replaceExistingImages, repositoryManager);
		}
		return importedPaths;
	}

	/**
	 * Uploads workspace images into the repository's image registry, each one under "cdo:/" followed by its
	 * workspace path, in one commit.
	 */
	private void importImages(List<String> images, boolean replaceExistingImages, CDORepositoryManager repositoryManager)
			throws CommitException, CoreException {
		// A transaction of its own, apart from the one the files were committed with.
		CDOTransaction transaction = openTransaction(repositoryManager);
		try {
			RemoteImageRegistry registry = RemoteImageRegistryService.INSTANCE.getRemoteImageRegistry(transaction);
			for (String image : images) {
				// The workspace path "/p/a b.png" becomes the prefix followed by "p/a%20b.png";
				// escapes already in the path are kept.
				String key = URI.encodeFragment(IMAGE_PATH_PREFIX + new Path(image).makeRelative().toString(), true);
				// An image already in the registry is left as it is unless replacing is asked.
				if (replaceExistingImages || !registry.getEntries().containsKey(key)) {
					IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(image));
					// The stream is closed even when the upload fails; a read or close error comes
					// out as a CoreException.
					try (InputStream contents = file.getContents()) {
						RemoteImageRegistryService.INSTANCE.uploadImage(key, contents, transaction);
					} catch (IOException e) {
						throw new CoreException(new Status(IStatus.ERROR, CDOSiriusActivator.PLUGIN_ID, e.getMessage(), e));
					}
				}
			}
			// When every image was skipped nothing changed, and no empty commit is made.
			if (transaction.isDirty()) {
				transaction.setCommitComment(commitComment);
				transaction.commit();
			}
		} finally {
			transaction.close();
		}
	}

	/**
	 * Runtime failures while opening the session or the transaction come out as
	 * RepositoryConnectionException.
	 */
	private static CDOTransaction openTransaction(CDORepositoryManager repositoryManager) {
		try {
			return repositoryManager.getCurrentCDOSession().openTransaction();
		} catch (RuntimeException e) {
			throw new RepositoryConnectionException(e.getMessage(), e);
		}
	}

	/**
	 * Loading errors come as runtime exceptions; they are turned into a CoreException so that
	 * callers handle them with the other workspace errors.
	 */
	private static Resource load(ResourceSet resourceSet, URI uri) throws CoreException {
		try {
			return resourceSet.getResource(uri, true);
		} catch (RuntimeException e) {
			throw new CoreException(new Status(IStatus.ERROR, CDOSiriusActivator.PLUGIN_ID, e.getMessage(), e));
		}
	}
}
