package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDOImporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.oo15oo.oo19oo.oo179oo.Oo180oo;
import fr.brarivan.oo15oo.oo19oo.oo179oo.Oo43236oo;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.sirius.business.api.query.FileQuery;
import org.eclipse.sirius.tools.api.SiriusPlugin;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard to export local semantic resources to a CDO Repository.
 * 
 */
public class ExportSemanticResourceToRemoteWizard extends AbstractRemoteWizard implements IExportWizard {

	/**
	 * The first page : selection of CDO Repository.
	 */
	protected EnterRepositoryLocationWizardPage repositoryLocationPage;

	/**
	 * The second part : selection of the CDO Repository folder for storage.
	 */
	protected SelectRemoteResourcePage selectFolderPage;

	/**
	 * Selections to be exported.
	 */
	private IStructuredSelection selection;

	/**
	 * Constructor.
	 */
	public ExportSemanticResourceToRemoteWizard() {
		super();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.IExportWizard#init(org.eclipse.ui.IWorkbench,
	 *      org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection structuredSelection) {
		setWindowTitle(Messages.ExportSemanticResourceToRemoteWizard_title);
		// Needed because performFinish runs the export through the container's progress support.
		setNeedsProgressMonitor(true);
		this.selection = structuredSelection;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		repositoryLocationPage = new EnterRepositoryLocationWizardPage("locationPage", getMemorySession(), //$NON-NLS-1$
				CDOConfigUtils.createDefaultRepositoryConfig()) {

			@Override
			public boolean isPageComplete() {
				// Completion follows whether the page can move on, so Finish cannot be pressed
				// from the first page before a repository is usable.
				return super.canFlipToNextPage();
			}
		};
		repositoryLocationPage.setTitle(Messages.ExportSemanticResourceToRemoteWizard_title);
		addPage(repositoryLocationPage);

		// The resource list in the label is computed once, when the pages are created. Later
		// changes to the selection are not reflected.
		final String message = MessageFormat.format(Messages.ExportSemanticResourceToRemoteWizard_targetFolderSelectionLabel,
				getReadableResourceList());
		selectFolderPage = new SelectRemoteResourcePage(getMemorySession(), "selectFolderPage", message, //$NON-NLS-1$
				Messages.ExportSemanticResourceToRemoteWizard_airdSelectionLabel) {
			@Override
			protected void computeResourcesPath(CDOTransaction activeTransaction, Set<String> resourcesPaths,
					CDOTransaction newTransaction) {
				// Only folders directly under the root resource are offered as targets. Their
				// paths are decoded before display.
				for (Iterator<EObject> iterator = newTransaction.getRootResource().getContents().iterator(); iterator
						.hasNext();) {
					final EObject eObject = iterator.next();
					if (eObject instanceof CDOResourceFolder) {
						// Keep the decoded path of each root folder
						resourcesPaths.add(URI.decode(getPath((CDOResourceFolder)eObject)));
					}
				}
			}
		};
		selectFolderPage.setTitle(Messages.ExportSemanticResourceToRemoteWizard_title);
		addPage(selectFolderPage);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	@Override
	public boolean canFinish() {
		boolean result = true;
		try {
			// Recomputed on every call so that Finish stays disabled while the selection holds a
			// session, SRM or VSM file. That check throws IllegalArgumentException and also shows
			// its error on the repository page.
			computeSelectedSemanticResources();
		} catch (IllegalArgumentException e) {
			// Selection contains invalid resources
			result = false;
		}
		// The selection check comes first, so an invalid selection blocks Finish even when every
		// page is complete.
		result = result && super.canFinish();

		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage nextPage = null;
		// The folder page only gets the transaction opened on the location page when leaving that
		// page. For any other page this returns null, so the folder page is the last one.
		if (page == repositoryLocationPage) {
			// Link both pages
			selectFolderPage.setTransaction(repositoryLocationPage.getTransaction());
			nextPage = selectFolderPage;

			repositoryLocationPage.saveDialogSettings();
		}
		return nextPage;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		// Only the operation sets this to true, after the import returns. Any failure leaves the
		// wizard open.
		finished = false;
		try {
			// Runs forked and cannot be cancelled. Repository, commit and core failures are
			// handled inside the operation, so only other exceptions arrive here.
			getContainer().run(true, false, new ExportSemanticResourceOperation());
		} catch (InvocationTargetException e) {
			CDOSiriusUIActivator.getDefault().getLog().log(
					new Status(IStatus.ERROR, CDOSiriusUIActivator.ID, Messages.ExportModelToRemoteWizard_genericErrorMessage
							+ " : " + e.getCause().getMessage(), e)); //$NON-NLS-1$
			repositoryLocationPage.displayError(e.getCause().getMessage());
		} catch (InterruptedException e) {
			CDOSiriusUIActivator.getDefault().getLog().log(
					new Status(IStatus.ERROR, CDOSiriusUIActivator.ID, Messages.ExportModelToRemoteWizard_genericErrorMessage, e));
			repositoryLocationPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage);
		}

		// Save the dialog setting for next time.
		repositoryLocationPage.saveDialogSettings();

		return finished;
	}

	/**
	 * Computes the semantic resources to export from the given selection.
	 * 
	 * @return the set of the resources to export
	 */
	private Collection<URI> computeSelectedSemanticResources() {
		// The LinkedHashSet keeps selection order and drops duplicates. A file selected both
		// directly and through its parent folder is exported once.
		Collection<URI> uris = new LinkedHashSet<URI>();

		// Start by checking that the user has selected correct resources.
		for (Iterator<?> selectionIterator = selection.iterator(); selectionIterator.hasNext();) {
			final Object element = selectionIterator.next();
			if (element instanceof IResource) {
				uris.addAll(computeSelectedSemanticResources((IResource)element));
			}
		}

		return uris;
	}

	/**
	 * Computes the resources to export.
	 * 
	 * @param element
	 *            the considered resource
	 * @return the set of the resources to export for the given resource
	 */
	private Collection<URI> computeSelectedSemanticResources(IResource element) {
		Collection<URI> uris = new LinkedHashSet<URI>();
		if (element instanceof IFile) {
			final IFile iFile = (IFile)element;
			final FileQuery fileQuery = new FileQuery(iFile);
			// Session, SRM and VSM files are rejected rather than skipped. One such file anywhere
			// in a selected folder makes the whole selection invalid.
			if (fileQuery.isSessionResourceFile() || fileQuery.isSrmFile() || fileQuery.isVSMFile()) {
				// Selection contains invalid resources
				if (fileQuery.isVSMFile()) {
					repositoryLocationPage.displayError(MessageFormat.format(
							Messages.ExportSemanticResourceToRemoteWizard_invalidResourceVSMMessage,
							URI.createPlatformResourceURI(iFile.getFullPath().toString(), true).toPlatformString(true)));
				} else {
					repositoryLocationPage.displayError(MessageFormat
							.format(Messages.ExportSemanticResourceToRemoteWizard_invalidResourceGenericErrorMessage,
									URI.createPlatformResourceURI(iFile.getFullPath().toString(), true).toPlatformString(true)));
				}
				throw new IllegalArgumentException();
			}

			URI semanticResourceURI = URI.createPlatformResourceURI(iFile.getFullPath().toString(), true);
			uris.add(semanticResourceURI);
		} else if (element instanceof IContainer) {
			final IContainer iContainer = (IContainer)element;
			try {
				// Recurses through folders and projects. A container whose members cannot be read
				// adds nothing instead of failing the export.
				for (IResource child : iContainer.members()) {
					uris.addAll(computeSelectedSemanticResources(child));
				}
			} catch (CoreException e) {
				// Do nothing
			}
		}

		return uris;
	}

	/**
	 * @return A human readable string containing the selected resources
	 */
	private String getReadableResourceList() {
		String resources = "["; //$NON-NLS-1$
		try {
			for (URI uri : computeSelectedSemanticResources()) {
				resources += URI.decode(uri.segment(uri.segmentCount() - 1)) + ", "; //$NON-NLS-1$
			}
			resources += "]"; //$NON-NLS-1$
			// Drops the separator after the last entry, e.g. "[a.ecore, b.xmi, ]" becomes
			// "[a.ecore, b.xmi]". An empty selection gives "[]".
			resources = resources.replace(", ]", "]"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IllegalArgumentException e) {
			// Error during the compute of selected resources, just do
			// nothing
		}
		return resources;
	}

	/**
	 * Compute the mapping (local semantic resource URI to CDO semantic resource
	 * URI.)
	 * 
	 * @param localResources
	 *            the set of local semantic resources URI to export
	 * @return the mapping
	 */
	private Map<String, String> computeMapping(Collection<URI> localResources) {
		Map<String, String> mappings = new LinkedHashMap<String, String>();
		final String targetFolder = selectFolderPage.getResourcePath();

		for (URI localResourceURI : localResources) {
			// The target name is the local file name placed under the chosen folder, e.g.
			// platform:/resource/p/m.ecore with folder /f gives "/f/m.ecore". The key is the full
			// local URI string.
			mappings.put(localResourceURI.toString(),
					URI.createURI(targetFolder, false).toString() + "/" + localResourceURI.segment(localResourceURI.segmentCount() - 1)); //$NON-NLS-1$
		}
		return mappings;
	}

	/**
	 * Runnable to do the import of semantic resources in the Eclipse
	 * {@link IProgressMonitor}.
	 * 
	 */
	private final class ExportSemanticResourceOperation implements IRunnableWithProgress {
		/**
		 * {@inheritDoc}
		 * 
		 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			try {
				// 12 units: 1 for computing the URIs, 1 for the mapping and 10 for the sub-monitor
				// passed to the import.
				monitor.beginTask(Messages.ExportSemanticResourceOperation_exportTaskName, 12);

				final Set<URI> uris = new LinkedHashSet<URI>();
				uris.addAll(computeSelectedSemanticResources());
				monitor.worked(1);

				final Map<String, String> mappings = computeMapping(uris);
				monitor.worked(1);

				final CDORepositoryManager repositoryManager = repositoryLocationPage.getRepositoryManager();
				// Now import Semantic resource URIs to repository entered by
				// user.
				performExport(monitor, uris, mappings, repositoryManager);

				finished = true;
			} catch (RepositoryConnectionException e) {
				CDOSiriusActivator.getDefault().log(IStatus.ERROR, Messages.ExportModelToRemoteWizard_genericErrorMessage, e);
				repositoryLocationPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage);
				return;
			} catch (CommitException e) {
				CDOSiriusActivator.getDefault().log(IStatus.ERROR, Messages.ExportModelToRemoteWizard_genericErrorMessage, e);
				repositoryLocationPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage);
				return;
			} catch (CoreException e) {
				CDOSiriusActivator.getDefault().log(IStatus.ERROR, Messages.ExportModelToRemoteWizard_unbresolvableProxiesErrorMessage, e);
				repositoryLocationPage.displayError(Messages.ExportModelToRemoteWizard_unbresolvableProxiesErrorMessage);
				return;
			} finally {
				monitor.done();
			}
		}

		private void performExport(IProgressMonitor monitor, final Set<URI> uris, final Map<String, String> mappings,
				final CDORepositoryManager repositoryManager) throws CommitException, CoreException {
			// Invalid license.
			final String invalidLicenceMessage = fr.brarivan.dsl.viewpoint.collab.Messages.CollaborativeDAnalysisSessionImpl_invalidLicense;
			// Request license
			Oo43236oo handle = null;
			try {
				// A null handle and an unavailable handle both cancel the export with the same
				// message before anything is sent to the repository.
				handle = Oo180oo.getDefault().oo387oo("fr.brarivan.dsl.doremi.600"); //$NON-NLS-1$
				if (handle == null) {
					SiriusPlugin.getDefault().error(invalidLicenceMessage, null);
					throw new OperationCanceledException(invalidLicenceMessage);
				} else if (!handle.isAvailable(true)) {
					// The handle is released here because the finally block below only covers the
					// import.
					handle.release();
					handle = null;
					SiriusPlugin.getDefault().error(invalidLicenceMessage, null);
					throw new OperationCanceledException(invalidLicenceMessage);
				}
			} catch (final CoreException coreException) {
				SiriusPlugin.getDefault().error(invalidLicenceMessage, null);
				throw new OperationCanceledException(invalidLicenceMessage);
			}
			try {
				// Use the repository to extract and store resources.
				doImportSemanticResourcesOnRepository(uris, repositoryManager, true, mappings, new SubProgressMonitor(monitor, 10));
			} finally {
				// Releases the handle whether the import succeeds or throws.
				if (handle != null) {
					handle.release();
					handle = null;
				}
			}
		}
	}

	/**
	 * Import the set of URI using the given repositoryLocation.
	 * 
	 * @param urisOfLocalFilesToImport
	 *            the set of local semantic resource URI to import in
	 *            collaborative model
	 * @param repositoryManager
	 *            the manager associated w/ the repository
	 * @param replaceExistingCDOResources
	 *            if an already existing URI in CDO is the target, control if we
	 *            need to override it or not.
	 * @param mappings
	 *            the specified mappings (local semantic resource path to CDO
	 *            semantic resource path)
	 * @param monitor
	 *            the progress monitor
	 * 
	 * @return the set of CDO final paths.
	 * @throws RepositoryConnectionException
	 *             in case of repository connection problem
	 * @throws CommitException
	 *             in case of commit problem
	 * @throws CoreException
	 *             in case of core problem (mainly resolve problem of proxies)
	 */
	protected Set<String> doImportSemanticResourcesOnRepository(Set<URI> urisOfLocalFilesToImport,
			CDORepositoryManager repositoryManager, boolean replaceExistingCDOResources, Map<String, String> mappings, IProgressMonitor monitor)
			throws RepositoryConnectionException, CommitException, CoreException {
		final CDOImporter importer = new CDOImporter();
		// Set the commit message.
		final StringBuilder resourcesInfo = new StringBuilder();
		for (URI uri : urisOfLocalFilesToImport) {
			// One line per exported file, e.g. " /p/m.ecore\n" for platform:/resource/p/m.ecore.
			// This line goes into the commit comment.
			resourcesInfo.append(" ").append(uri.toPlatformString(true)).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		importer.setCommitComment("[Export][Wizard][Semantic]" + resourcesInfo.toString()); //$NON-NLS-1$

		// The caller passes true for replaceExistingCDOResources, so existing CDO resources at the
		// mapped paths are replaced.
		return importer.importLocalFilesIntoRepository(urisOfLocalFilesToImport, repositoryManager,
				replaceExistingCDOResources, mappings, monitor);
	}
}
