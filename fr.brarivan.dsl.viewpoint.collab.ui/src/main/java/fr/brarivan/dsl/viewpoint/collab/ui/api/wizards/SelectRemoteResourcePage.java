package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.sirius.business.api.query.FileQuery;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.viewpoint.provider.SiriusEditPlugin;
import org.eclipse.swt.graphics.Image;

/**
 * The page used to select the resource in the remote repository.
 * This page, is an implementation that selects only the airds stored in the remote repository.
 */
public class SelectRemoteResourcePage extends AbstractSelectRemoteResourcePage {

	/**
	 * The path to the preferences help icon.
	 */
	public static final String ICONS_PREFERENCES_HELP = "icons/full/others/prefshelp.gif";

	/**
	 * constructor.
	 * @param session The sirius session
	 * @param pageName The page name.
	 */
	protected SelectRemoteResourcePage(final Session session, String pageName) {
		super(session, pageName);
		setDescription(Messages.SelectRemoteResourcePage_description);
	}
	
	/**
	 * constructor.
	 * @param session The sirius session
	 * @param pageName The page name.
	 * @param description The page description.
	 * @param selectionLabel The label used on resource section for the option allowing to create a new resource.
	 */
	protected SelectRemoteResourcePage(final Session session, String pageName, String description, String selectionLabel) {
		super(session, pageName, selectionLabel);
		setDescription(description);
	}
	
	/**
	 * constructor.
	 * @param session The sirius session
	 * @param pageName The page name.
	 * @param description The page description.
	 * @param selectionLabel The label used on resource section for the option allowing to create a new resource.
	 * @param uris the list of URI of the resources to select initially.
	 */
	protected SelectRemoteResourcePage(final Session session, String pageName, String description, String selectionLabel, final Set<URI> uris) {
		super(session, pageName, selectionLabel, uris);
		setDescription(description);
	}

	@Override
	protected Set<String> computeResourcesPaths(CDOTransaction activeTransaction) {
		// LinkedHashSet keeps paths in discovery order and drops a path already collected.
		final Set<String> resourcesPaths = new LinkedHashSet<>();
		// The repository is browsed through a separate transaction, which is closed before the set
		// is returned or an error is passed on.
		final CDOTransaction newTransaction = activeTransaction.getSession().openTransaction();
		try {
			computeResourcesPath(activeTransaction, resourcesPaths, newTransaction);
		} finally {
			newTransaction.close();
		}
		return resourcesPaths;
	}

	@Override
	protected void computeResourcesPath(CDOTransaction activeTransaction, Set<String> resourcesPaths,
			final CDOTransaction newTransaction) {
		// Only the root's direct contents are walked here. Folders recurse, but root-level
		// resources are only collected; processAirdResource is called just for resources found
		// inside folders.
		for (final Iterator<EObject> it = newTransaction.getRootResource().getContents().iterator(); it.hasNext();) {
			final EObject next = it.next();
			if (next instanceof CDOResourceFolder) {
				computeResourcesPaths(resourcesPaths, (CDOResourceFolder) next);
			} else if (next instanceof CDOResourceNode) {
				if (isUsableResource((CDOResourceNode) next)) {
					// Decoding turns escaped characters back into text, e.g. "my%20project/a.aird"
					// becomes "my project/a.aird".
					resourcesPaths.add(URI.decode(getPath((CDOResourceNode) next)));
				}
			}
		}
	}

	/**
	 * Compute all the resources path present on a remote session.
	 * @param resourcesPaths A set used to accumulate the existing resources path.
	 * @param folder The folder to explore.
	 */
	protected void computeResourcesPaths(Set<String> resourcesPaths, CDOResourceFolder folder) {
		// A folder named ".representations" is skipped along with everything below it.
		if (".representations".equals(folder.getName())) { //$NON-NLS-1$
			return;
		}
		final List<CDOResourceNode> childNodes = folder.getNodes();
		for (final CDOResourceNode cdoResourceNode : childNodes) {
			// Subfolders are walked before the usability check. A folder is not a CDOResource, so
			// it is never added as a path itself.
			if (cdoResourceNode instanceof CDOResourceFolder) {
				computeResourcesPaths(resourcesPaths, (CDOResourceFolder) cdoResourceNode);
			}
			if (isUsableResource(cdoResourceNode)) {
				String airdUri = URI.decode(getPath(cdoResourceNode));
				resourcesPaths.add(airdUri);
				// Runs once for each usable nested resource, after its path has been added.
				processAirdResource(airdUri, cdoResourceNode);
			}
		}
	}

	/**
	 * Do some process on an AIRD.
	 * @param airdUri The AIRD URI.
	 * @param airdResourceNode The AIRD.
	 */
	protected void processAirdResource(String airdUri, CDOResourceNode airdResourceNode) {
	}

	/**
	 * Check if a resource is usable for the selection.
	 * @param cdoResourceNode The resource to check.
	 * @return true if the resource is usable for the selection.
	 */
	protected boolean isUsableResource(final CDOResourceNode cdoResourceNode) {
		// Usable means an actual CDOResource (not a folder) whose file extension FileQuery accepts
		// as a session resource file.
		if (cdoResourceNode instanceof CDOResource && new FileQuery(cdoResourceNode.getURI().fileExtension()).isSessionResourceFile()) {
			return true;
		}
		return false;
	}

	/**
	 * Get the help icon of the page. It will used an action to display more information about the preferences.
	 * @return the help icon of the page.
	 */
	protected Image getHelpIcon() {
		ImageDescriptor imageDescriptor = SiriusEditPlugin.Implementation.findImageDescriptor(ICONS_PREFERENCES_HELP);
		return SiriusEditPlugin.getPlugin().getImage(imageDescriptor);
	}

}
