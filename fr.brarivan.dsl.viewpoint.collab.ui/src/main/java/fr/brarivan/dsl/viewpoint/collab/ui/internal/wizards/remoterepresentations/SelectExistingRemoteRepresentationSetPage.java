/*
 * Lists the paths of session (representation) files in a CDO repository for an inherited
 * resource-selection page to show. The walk starts at the root contents of the local transaction.
 * Each folder is first reloaded in the active transaction and then browsed recursively. A resource
 * is kept only if FileQuery accepts its file extension as a session resource file and no resource
 * of the current session has the same URI. Each kept path is URI-decoded before it is added to the
 * caller's set.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoterepresentations;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.AbstractSelectRemoteResourcePage;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.business.api.query.FileQuery;
import org.eclipse.sirius.business.api.session.Session;

public class SelectExistingRemoteRepresentationSetPage extends AbstractSelectRemoteResourcePage {

	protected SelectExistingRemoteRepresentationSetPage(Session session, String pageName) {
		super(session, pageName);
		setDescription(Messages.SelectExistingRemoteRepresentationSetPage_description);
	}

	@Override
	protected void computeResourcesPath(CDOTransaction activeTransaction, Set<String> resourcesPaths, CDOTransaction localTransaction) {
		for (final Iterator<EObject> iterator = localTransaction.getRootResource().getContents().iterator(); iterator.hasNext();) {
			final EObject next = iterator.next();
			if (next instanceof CDOResourceFolder) {
				final CDOResourceFolder cdoFolder = (CDOResourceFolder) next;
				// Make sure the folder content is up to date before browsing it
				activeTransaction.reload(cdoFolder);
				resourcesPaths.addAll(computeResourcesPathsFromFolder(cdoFolder));
			} else if (next instanceof CDOResource) {
				final CDOResource cdoResource = (CDOResource) next;
				// Root-level resources that already belong to the session are left out. The
				// session's resources are of another transaction, so they are compared by URI.
				if (isRemoteRepresentationSet(cdoResource)
						&& session.getAllSessionResources().stream().noneMatch(r -> r.getURI().equals(cdoResource.getURI()))) {
					// Decoding turns escaped characters back into plain text, so a "%20" in the
					// stored path shows as a space.
					resourcesPaths.add(URI.decode(getPath(cdoResource)));
				}
			}
		}
	}

	/**
	 * Walks the folder depth-first. Paths found in a subfolder are added before those of later
	 * sibling nodes, and the LinkedHashSet keeps that order while dropping duplicates. An empty
	 * folder yields an empty set.
	 */
	private Set<String> computeResourcesPathsFromFolder(CDOResourceFolder folder) {
		final Set<String> resourcesPaths = new LinkedHashSet<String>();
		for (final Iterator<CDOResourceNode> nodeIterator = folder.getNodes().iterator(); nodeIterator.hasNext();) {
			final EObject next = nodeIterator.next();
			if (next instanceof CDOResourceFolder) {
				// The recursion has no depth limit, so it follows the repository's folder nesting
				// all the way down.
				resourcesPaths.addAll(computeResourcesPathsFromFolder((CDOResourceFolder) next));
			}
			if (next instanceof CDOResource) {
				// Resources that already belong to the session are left out, as at the root.
				if (isRemoteRepresentationSet((CDOResource) next)
						&& session.getAllSessionResources().stream().noneMatch(r -> r.getURI().equals(((CDOResource) next).getURI()))) {
					resourcesPaths.add(URI.decode(getPath((CDOResource) next)));
				}
			}
		}
		return resourcesPaths;
	}

	private boolean isRemoteRepresentationSet(CDOResource resource) {
		// The choice rests only on the file extension of the resource URI. The name and content
		// are not checked.
		return new FileQuery(resource.getURI().fileExtension()).isSessionResourceFile();
	}

}
