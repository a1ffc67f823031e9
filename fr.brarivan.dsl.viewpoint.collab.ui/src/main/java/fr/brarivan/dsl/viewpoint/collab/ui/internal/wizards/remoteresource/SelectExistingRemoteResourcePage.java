/*
 * Collects the paths of remote CDO resources that can be offered as semantic resources.
 * computeResourcesPath scans the top-level contents of the local transaction's root resource: each
 * folder is reloaded in the active transaction and then walked recursively, and each top-level
 * resource is added directly. Session and SRM files, as judged by FileQuery from the extension,
 * are skipped at every depth. Every path is URI-decoded before it goes into the caller's set.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoteresource;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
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

/**
 * Select the relative path of the remote semantic resource.
 * 
 */
public class SelectExistingRemoteResourcePage extends AbstractSelectRemoteResourcePage {

	/**
	 * Constructor.
	 * 
	 * @param collaborativeSession
	 *            the collaborative session
	 * @param pageName
	 *            the page name
	 */
	protected SelectExistingRemoteResourcePage(CollaborativeSession collaborativeSession, String pageName) {
		super(collaborativeSession, pageName);
		setDescription(Messages.SelectExistingRemoteResourcePage_description);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.AbstractSelectRemoteResourcePage#computeResourcesPath(
	 *      org.eclipse.emf.cdo.transaction.CDOTransaction, java.util.Set,
	 *      org.eclipse.emf.cdo.transaction.CDOTransaction)
	 */
	@Override
	protected void computeResourcesPath(CDOTransaction activeTransaction, Set<String> resourcesPaths,
			CDOTransaction localTransaction) {
		for (EObject eObject : localTransaction.getRootResource().getContents()) {
			if (eObject instanceof CDOResourceFolder) {
				CDOResourceFolder cdoFolder = (CDOResourceFolder) eObject;
				// The folder is read from the local transaction but reloaded through the active
				// one before its nodes are walked.
				activeTransaction.reload(cdoFolder);
				// Iterate the CDOResourceNodes reachable from folder
				resourcesPaths.addAll(computeResourcesPathsFromFolder(cdoFolder));
			} else if (eObject instanceof CDOResource) {
				CDOResource cdoResource = (CDOResource) eObject;
				// Only top-level resources also drop the security and userprofile extensions;
				// nested folders do not apply this filter.
				if (!isRemoteResourceToIgnore(cdoResource) && !isSecurityResource(cdoResource)) {
					// Resources already among the session's semantic resources are not offered
					// again.
					if (!session.getSemanticResources().contains(cdoResource)) {
						resourcesPaths.add(URI.decode(getPath(cdoResource)));
					}
				}
			}

		}
	}

	private boolean isSecurityResource(CDOResource cdoResource) {
		// A resource URI without an extension fails both tests, so it is not treated as a security
		// resource.
		return "security".equals(cdoResource.getURI().fileExtension())
				|| "userprofile".equals(cdoResource.getURI().fileExtension());
	}

	/**
	 * The walk is depth-first, so a subfolder's paths come before those of later siblings; the
	 * LinkedHashSet keeps that order and drops duplicates.
	 */
	private Set<String> computeResourcesPathsFromFolder(CDOResourceFolder folder) {

		Set<String> resourcesPaths = new LinkedHashSet<String>();
		// check the path of all the CDOResources within the folder
		Iterator<CDOResourceNode> iterator = folder.getNodes().iterator();
		while (iterator.hasNext()) {
			EObject next = iterator.next();
			if (next instanceof CDOResourceFolder) {
				resourcesPaths.addAll(computeResourcesPathsFromFolder((CDOResourceFolder) next));
			}
			if (next instanceof CDOResource) {
				if (!isRemoteResourceToIgnore((CDOResource) next)) {
					// URI.decode turns escapes such as %20 back into the characters shown to the
					// user.
					resourcesPaths.add(URI.decode(getPath((CDOResource) next)));
				}
			}

		}
		return resourcesPaths;
	}

	private boolean isRemoteResourceToIgnore(CDOResource resource) {
		String fileExtension = resource.getURI().fileExtension();
		// Only the extension is tested, never the content of the resource.
		FileQuery fileQuery = new FileQuery(fileExtension);
		return fileQuery.isSessionResourceFile() || fileQuery.isSrmFile();
	}
}
