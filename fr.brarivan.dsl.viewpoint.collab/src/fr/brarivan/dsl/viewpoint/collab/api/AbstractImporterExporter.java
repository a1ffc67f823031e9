package fr.brarivan.dsl.viewpoint.collab.api;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;

/**
 * What the repository importer and exporter share: the commit comment, and the path of each
 * resource moved, by status.
 */
public abstract class AbstractImporterExporter {

	/** What happened to a resource. */
	public enum ImportExportResourceStatus {
		/** The resource did not exist on the server and was sent there. */
		IMPORTED_TO_SERVER,
		/** The resource existed on the server and was replaced. */
		OVERRIDDEN_IMPORTED_TO_SERVER
	}

	/** Which images go along with the resources. */
	public enum ImportExportImageMode {
		/** Every image of the repository. */
		ALL,
		/** The images that the resources use. */
		USED,
		/** No image. */
		NONE
	}

	/** What image paths start with in the repository's image registry. */
	protected static final String IMAGE_PATH_PREFIX = "cdo:/"; //$NON-NLS-1$

	/** The comment of the commit that an import makes. */
	protected String commitComment;

	/**
	 * Each set is created on the first status recorded for it. It keeps insertion order and drops
	 * repeated paths.
	 */
	private final Map<ImportExportResourceStatus, Set<String>> pathsByStatus = new EnumMap<>(
			ImportExportResourceStatus.class);

	/**
	 * Sets the comment of the commit.
	 * 
	 * @param commitComment
	 *            the comment
	 */
	public void setCommitComment(String commitComment) {
		this.commitComment = commitComment;
	}

	/**
	 * Returns the paths of the resources that got the given status.
	 * 
	 * @param status
	 *            the status
	 * @return the paths, possibly empty
	 */
	public Set<String> getResourcesPathByStatus(ImportExportResourceStatus status) {
		// When paths exist, the stored set itself is returned, not a copy; otherwise an immutable
		// empty set.
		return pathsByStatus.getOrDefault(status, Collections.emptySet());
	}

	/**
	 * Records the status of a resource.
	 * 
	 * @param status
	 *            the status
	 * @param path
	 *            the resource path
	 */
	protected void setStatus(ImportExportResourceStatus status, String path) {
		pathsByStatus.computeIfAbsent(status, s -> new LinkedHashSet<>()).add(path);
	}

	/**
	 * Copies the contents of each source resource into its target, keeping the references between
	 * the copied resources; a reference that cannot be resolved fails the whole copy.
	 * 
	 * @param sourcesToTargets
	 *            the source resources and their targets
	 * @throws CoreException
	 *             if a proxy of the sources cannot be resolved
	 */
	protected static void copyContents(Map<Resource, Resource> sourcesToTargets) throws CoreException {
		for (Resource source : sourcesToTargets.keySet()) {
			// Every source is checked before any target is cleared, so a failure leaves all
			// targets untouched.
			for (EObject proxy : EcoreUtil.UnresolvedProxyCrossReferencer.find(source.getContents()).keySet()) {
				URI uri = EcoreUtil.getURI(proxy);
				throw new CoreException(new Status(IStatus.ERROR, CDOSiriusActivator.PLUGIN_ID,
						"Unresolvable reference to " + uri + " in " + source.getURI())); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// A single Copier for all resources, so copyReferences can point a reference between two
		// copied resources at the copy. A reference to an object outside the sources keeps the
		// original object.
		EcoreUtil.Copier copier = new EcoreUtil.Copier();
		for (Map.Entry<Resource, Resource> entry : sourcesToTargets.entrySet()) {
			entry.getValue().getContents().clear();
			entry.getValue().getContents().addAll(copier.copyAll(entry.getKey().getContents()));
		}
		// This must come after every copyAll call; until then, references to objects copied later
		// could not be mapped.
		copier.copyReferences();
	}
}
