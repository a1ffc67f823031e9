package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.AbstractImporterExporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDOImporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.oo15oo.oo19oo.oo179oo.Oo180oo;
import fr.brarivan.oo15oo.oo19oo.oo179oo.Oo43236oo;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.cdo.common.security.NoPermissionException;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.PackageNotFoundException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.common.tools.api.resource.ImageFileFormat;
import org.eclipse.sirius.diagram.ui.internal.refresh.listeners.WorkspaceFileResourceChangeListener;
import org.eclipse.sirius.tools.api.SiriusPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard to export local files onto a remote CDO Server. it provides the feature of importing files into CDO.
 * 
 */
public class ExportModelToRemoteWizard extends AbstractRemoteWizard implements IExportWizard {

	/** The wizard title. */
	protected static final String WIZARD_TITLE = Messages.CDOActionsFactory_exportModelToRemoteActionLabel;

	/** The symbol for colon. */
	private static final String COLON= ": "; //$NON-NLS-1$

	/** The second Page of Wizard. */
	protected EnterRepositoryLocationWizardPage repositoryLocationPage;

	/** The first Page of Wizard. */
	protected SelectLocalProjectToExportWizardPage selectLocalProjectPage;

	/** The images page. */
	protected SelectImagesToExportWizardPage imagesToExportPage;
	
	/** Indicates if the same CDO transaction should be reused when connecting to CDO Repository with {@link ConnectToRemoteWizard}. */
	protected boolean reuseCDOTransactionForConnectWizard;
	
	
	/** The importer. */
	protected CDOImporter importer;
	
	/** Information about the Selection when the wizard is opened. */
	private IStructuredSelection selection;

	private boolean errorOccurredDuringExport;

	public void init(IWorkbench workbench, IStructuredSelection structuredSelection) {
		setWindowTitle(WIZARD_TITLE);
		setNeedsProgressMonitor(true);
		// The selection must be stored before addPages() runs, because the first page is built
		// from it.
		selection= structuredSelection;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		selectLocalProjectPage= new SelectLocalProjectToExportWizardPage("selectLocalProjectPage", //$NON-NLS-1$
				selection, this);
		selectLocalProjectPage.setTitle(WIZARD_TITLE);
		addPage(selectLocalProjectPage);

		repositoryLocationPage = new EnterRepositoryLocationWizardPage(
				"locationPage", getMemorySession(), CDOConfigUtils.createDefaultRepositoryConfig()); //$NON-NLS-1$
		repositoryLocationPage.setTitle(WIZARD_TITLE);
		addPage(repositoryLocationPage);

		imagesToExportPage= new SelectImagesToExportWizardPage("selectImagesToExport"); //$NON-NLS-1$
		imagesToExportPage.setTitle(WIZARD_TITLE);
		addPage(imagesToExportPage);
	}

	
	/**
	* Save dialog settings.
	* 
	* @param page
	* 		the page whose dialog settings should be saved, if any
	* @see org.eclipse.jface.wizard.Wizard#getNextPage()
	*/
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage nextPage = super.getNextPage(page);
	
		// Dialog settings are saved whenever the page after the repository location page is asked
		// for. Finish saves them again.
		if (page == repositoryLocationPage) {
			repositoryLocationPage.saveDialogSettings();
		}
	
		return nextPage;
	}




	

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	public boolean canFinish() {
		// Finish requires all three pages to be complete, including the images page.
		if (selectLocalProjectPage.isPageComplete()
				&& repositoryLocationPage.isPageComplete()
				&& imagesToExportPage.isPageComplete()) {
			return true;
		}
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {

		CDOSiriusUIActivator.getDefault().log(IStatus.INFO, "Wizard->FINISH EXPORT"); //$NON-NLS-1$

		// Both flags are reset because Finish can be pressed again after a failed attempt.
		finished= false;
		errorOccurredDuringExport = false;
		final ExportOperation exportOperation= new ExportOperation();
		try {
			// The operation is forked and cannot be cancelled. Errors it catches itself only set
			// errorOccurredDuringExport. Only exceptions it does not catch arrive here, wrapped in
			// InvocationTargetException.
			getContainer().run(true, false, exportOperation);
		} catch (InvocationTargetException e) {
			CDOSiriusUIActivator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR, CDOSiriusUIActivator.ID,
							Messages.ExportModelToRemoteWizard_genericErrorMessage + COLON + e.getCause().getMessage(), e));

			repositoryLocationPage.displayError(e.getCause().getMessage());
			selectLocalProjectPage.displayError(e.getCause().getMessage());
			imagesToExportPage.displayError(e.getCause().getMessage());
			errorOccurredDuringExport = true;
		} catch (InterruptedException e) {
			CDOSiriusUIActivator.getDefault().getLog().log(new Status(IStatus.ERROR, CDOSiriusUIActivator.ID,
					Messages.ExportModelToRemoteWizard_genericErrorMessage, e));
			repositoryLocationPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage);
			selectLocalProjectPage.displayError(e.getCause().getMessage());
			imagesToExportPage.displayError(e.getCause().getMessage());
			errorOccurredDuringExport = true;
		}

		// The connect wizard opens only after a clean export. It receives the same URIs that were
		// exported.
		if (!errorOccurredDuringExport && selectLocalProjectPage.isOpenConnectWizard()) {
			runConnectToRemoteWizard(exportOperation.getUris());
		}

		repositoryLocationPage.saveDialogSettings();
		errorOccurredDuringExport = true;

		// finished becomes true only when the export operation completes every step. So a failed
		// export returns false, and the wizard stays open with the error shown on every page.
		return finished;
	}
	
	/**
	 * Cancel the Export Process.
	 * @return the result of cancellation.
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performCancel()
	 */
	public boolean performCancel() {
		CDOSiriusUIActivator.getDefault().log(IStatus.INFO, "Wizard->FINISH EXPORT CANCEL"); //$NON-NLS-1$
		return true;
	}

	/** Run the Wizard connecting to the exported project on the CDO Server. <br/> */
	protected void runConnectToRemoteWizard(final Set<URI> uris) {
		// We request the same cdo transaction to be used in the next ConnectToWizard page. 
		reuseCDOTransactionForConnectWizard = true;
		
		// The dialog is built and opened through the display thread. syncExec blocks until the
		// connect wizard is closed.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay()
						.getActiveShell(), new ConnectToRemoteWizard(
						repositoryLocationPage, uris));
				dialog.create();
				dialog.getShell().setText(Messages.ExportModelToRemoteWizard_connectToTheExportedProjectWizardTitle);
				dialog.open();
			}

		});
	}

	/** Hook called after a successful export; does nothing by default. */
	protected void performPostExportProcesses() {
	}

	/** @return {@link LinkedHashSet} of nature ID that have to be added to all exported projects. */
	protected Set<String> getNaturesID() {
		Set<String> natureIDs = new LinkedHashSet<String>();
		// The set preserves insertion order, so natures added by overriding methods follow the
		// modeling project nature.
		natureIDs.add(ModelingProject.NATURE_ID);
		return natureIDs;
	}

	public boolean shouldConnectToExportedProject() {
		return true;
	}
	
	public boolean shouldOverrideExistingResources() {
		return false;
	}

	/**
	 * Collect the URIs of Airds.
	 * @param uris the set to fill.
	 * @param element the element to analyze.
	 * @throws CoreException 
	 */
	protected void collectAirdURIs(final Set<URI> uris, Object element) throws CoreException {
		// Projects contribute their main aird first, then every aird found by recursing through
		// members. The LinkedHashSet drops a URI already added and keeps the first-found order.
		if (element instanceof IFile) {
			IFile iFile= (IFile)element;
			// The extension test is case-sensitive: "x.AIRD" is skipped. A file without an
			// extension is skipped too.
			if ("aird".equals(iFile.getFileExtension())) { //$NON-NLS-1$
				// The workspace path is encoded. For example, "/P/my file.aird" becomes
				// platform:/resource/P/my%20file.aird.
				URI airdURI = URI.createPlatformResourceURI(iFile.getFullPath().toString(), true);
				uris.add(airdURI);
			}
		} else if (element instanceof IContainer) {
			IContainer iContainer= (IContainer)element;
			if (iContainer instanceof IProject) {
				retrieveMainAird(uris, (IProject) iContainer);
			}
			for (IResource iResource : iContainer.members()) {
				collectAirdURIs(uris, iResource);
			}
		}
	}
	
	/** Use {@link ModelingProject} API to retrieve the Main Aird file. */
	private void retrieveMainAird(final Set<URI> uris, final IProject iProject) throws CoreException {
		ModelingProject modelingProject = ModelingProject.asModelingProject(iProject).get();
		if (modelingProject != null) {
			URI mainAird = modelingProject.getMainRepresentationsFileURI(new NullProgressMonitor()).get();
			if (mainAird != null) {
				uris.add(mainAird);
			}
		}
	}

	/**
	 * The ExportOperation implements the logic behind exporting files located in the local
	 * workspace into a CDO Server.
	 */
	private final class ExportOperation implements IRunnableWithProgress {
		/** The collected URIs of files to export. */
		protected Set<URI> uris= new LinkedHashSet<URI>();

		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			monitor.beginTask(Messages.ExportOperation_exportModelToRepositoryTaskName, 10);
			// The current durable-locking preference is read first so it can be put back once the
			// export ends, whether it failed or not. During the export the preference holds its
			// initialization default.
			final boolean enableDurableLockPrefOldValue = CDOSiriusActivator.getDefault()
					.getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING);
			try {
					CDOSiriusActivator.getDefault().putBooleanCollabPreference(
							CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING,
							Boolean.parseBoolean(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING.getInitializationDefaultValue()));
				
				// URIs are collected before the repository manager is fetched. A CoreException
				// from walking the workspace therefore stops the export before any connection is
				// used.
				collectAirdURIs(uris, selectLocalProjectPage.getSelectedProject());
				monitor.worked(1);
				final CDORepositoryManager repositoryManager= repositoryLocationPage.getRepositoryManager();
				performExport(monitor, repositoryManager);
				
				performPostExportProcesses();
				
					finished= true;
			} catch (NullPointerException e) {
				CDOSiriusActivator.getDefault().log(IStatus.ERROR, Messages.ExportModelToRemoteWizard_genericErrorMessage, e);
				repositoryLocationPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage);
				selectLocalProjectPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage);
				imagesToExportPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage);
				errorOccurredDuringExport = true;
			} catch (RepositoryConnectionException e) {
				CDOSiriusActivator.getDefault().log(IStatus.ERROR, Messages.ExportModelToRemoteWizard_genericErrorMessage, e);
				repositoryLocationPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage);
				selectLocalProjectPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage);
				imagesToExportPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage);
				errorOccurredDuringExport = true;
			} catch (CommitException e) {
				CDOSiriusActivator.getDefault().log(IStatus.ERROR, Messages.ExportModelToRemoteWizard_genericErrorMessage, e);
				repositoryLocationPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage);
				selectLocalProjectPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage);
				imagesToExportPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage);
				errorOccurredDuringExport = true;
			} catch (NoPermissionException e) {
				CDOSiriusActivator.getDefault().log(IStatus.ERROR, Messages.ExportModelToRemoteWizard_noPermissionErrorMessage, e);
				repositoryLocationPage.displayError(Messages.ExportModelToRemoteWizard_noPermissionErrorMessage);
				selectLocalProjectPage.displayError(Messages.ExportModelToRemoteWizard_noPermissionErrorMessage);
				imagesToExportPage.displayError(Messages.ExportModelToRemoteWizard_noPermissionErrorMessage);
				errorOccurredDuringExport = true;
			} catch (CoreException e) {
				String message = Messages.ExportModelToRemoteWizard_genericErrorMessage
						+ COLON + e.getMessage();
				// The proxy check wins over the package check when a message contains both words.
				// Any other message keeps the generic text followed by the original message.
				if (e.getMessage().contains("proxy") || e.getMessage().contains("proxies")) {//$NON-NLS-1$ //$NON-NLS-2$
					message = Messages.ExportModelToRemoteWizard_unbresolvableProxiesErrorMessage;
				} else if (e.getMessage().contains("package")) { //$NON-NLS-1$
					message = Messages.ExportModelToRemoteWizard_metamodelNotFoundErrorMessage + e.getMessage();
				}
				CDOSiriusActivator.getDefault().log(IStatus.ERROR, message, e);
				repositoryLocationPage.displayError(message);
				selectLocalProjectPage.displayError(message);
				imagesToExportPage.displayError(message);
				errorOccurredDuringExport = true;
			} catch (OperationCanceledException e) {
				CDOSiriusActivator.getDefault().log(IStatus.ERROR, Messages.ExportModelToRemoteWizard_genericErrorMessage, e);
				repositoryLocationPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage
						+ COLON + e.getMessage());
				selectLocalProjectPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage
						+ COLON + e.getMessage());
				imagesToExportPage.displayError(Messages.ExportModelToRemoteWizard_genericErrorMessage
						+ COLON + e.getMessage());
				errorOccurredDuringExport = true;
			} catch (WrappedException e) {
				String message = Messages.ExportModelToRemoteWizard_genericErrorMessage
						+ COLON + e.getMessage();
				// A resource diagnostic caused by a missing package reports the package URI. Any
				// other wrapped exception keeps the generic text.
				if (e instanceof Resource.Diagnostic && e.exception() instanceof PackageNotFoundException) {
					PackageNotFoundException packageNotFoundException = (PackageNotFoundException) e.exception();
					message = Messages.ExportModelToRemoteWizard_metamodelNotFoundErrorMessage
							+ packageNotFoundException.uri();
				}
				CDOSiriusActivator.getDefault().log(IStatus.ERROR, message, e);
				repositoryLocationPage.displayError(message);
				selectLocalProjectPage.displayError(message);
				imagesToExportPage.displayError(message);
				errorOccurredDuringExport = true;
			} finally {
				CDOSiriusActivator.getDefault().putBooleanCollabPreference(
						CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING,
						enableDurableLockPrefOldValue);
				monitor.done();
			}
		}

		/**
		 * Perform the export
		 * @throws CoreException 
		 */
		private void performExport(IProgressMonitor monitor,
				final CDORepositoryManager repositoryManager)
				throws CommitException, CoreException {
			final String invalidLicenceMessage = fr.brarivan.dsl.viewpoint.collab.Messages.CollaborativeDAnalysisSessionImpl_invalidLicense;
			
			Oo43236oo handle = null;
			try {
				// A null handle or one that is not available cancels the export with the
				// invalid-license message. Acquisition failing with a CoreException gets the same
				// treatment. run() reports this as an OperationCanceledException: the generic
				// message plus ": " plus this text.
				handle = Oo180oo.getDefault().oo387oo("fr.brarivan.dsl.doremi.600"); //$NON-NLS-1$
				if (handle == null) {
					SiriusPlugin.getDefault().error(invalidLicenceMessage, null);
					throw new OperationCanceledException(invalidLicenceMessage);
				} else if (!handle.isAvailable(true)) {
					// An unavailable handle is released before throwing, so it is not held. The
					// release in the later finally block is never reached on this path.
					handle.release();
					handle = null;
					SiriusPlugin.getDefault().error(invalidLicenceMessage, null);
					throw new OperationCanceledException(invalidLicenceMessage);
				}
			} catch (final CoreException e) {
				SiriusPlugin.getDefault().error(invalidLicenceMessage, null);
				throw new OperationCanceledException(invalidLicenceMessage);
			}

			try {
				doImportLocalFilesOnRepository(uris, repositoryManager, 
						selectLocalProjectPage.isOverrideExistingResources(),
						new SubProgressMonitor(monitor, 9));
			} finally {
				// The handle is released whether the import returns or throws, and it is nulled so
				// it cannot be released twice.
				if (handle != null) {
					handle.release();
					handle = null;
				}
			}
		}

		/**
		 * Return the URIs that were collected based on the selection.
		 * 
		 * @return the URIs that were collected based on the selection.
		 */
		public Set<URI> getUris() {
			return uris;
		}
	}

	/**
	 * Import the files located in the local workspace to the given
	 * {@link CDORepositoryManager CDO Repository}.
	 * 
	 * @param urisOfLocalFilesToImport
	 *            the URIs of the local files to import
	 * @param repositoryManager
	 *            the {@link CDORepositoryManager} to which files should be
	 *            exported.
	 * @param overrideExistingCDOResources
	 *            indicates whether existing resources in the repository should be
	 *            overridden.
	 * @param monitor
	 *            the progress monitor.
	 * @return the resources created by the import.
	 * @throws RepositoryConnectionException 
	 * @throws CoreException 
	 * @throws CommitException 
	 */
	protected Set<String> doImportLocalFilesOnRepository(Set<URI> urisOfLocalFilesToImport,
			final CDORepositoryManager repositoryManager,
			boolean overrideExistingCDOResources,
			IProgressMonitor monitor ) throws RepositoryConnectionException, CommitException, CoreException {
		StringBuilder resourcesInfo = new StringBuilder();
		for (URI uri : urisOfLocalFilesToImport) {
			// Each URI adds one line to the commit comment: a space, the decoded platform path,
			// then a newline. For example: "[Export][Wizard][Replace] /P/a.aird\n".
			resourcesInfo.append(" ").append(uri.toPlatformString(true)).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		String overrideStrategy = "";
		// The "[Replace]" marker reads the same page setting that performExport passes as
		// overrideExistingCDOResources.
		if (selectLocalProjectPage.isOverrideExistingResources()) {
			overrideStrategy = "[Replace]";
		}
		
		// A fresh importer is created for each export. updateOverriddenWorkspaceImagesCache reads
		// this importer's resource statuses, so it must run after the import.
		importer = new CDOImporter();
		importer.setCommitComment("[Export][Wizard]" + overrideStrategy + resourcesInfo.toString()); //$NON-NLS-1$ 
		Set<String> createdResources = importer.importLocalFilesIntoRepository(
												urisOfLocalFilesToImport,
												repositoryManager, 
												overrideExistingCDOResources, 
												true,
												imagesToExportPage.getAllImagesToExport(), 
												imagesToExportPage.isOverrideExistingImages(),
												Collections.emptyMap(), 
												monitor );
		
		updateOverriddenWorkspaceImagesCache();
		
		return createdResources;
	}

	/** Remove overridden images from the Map RemoteImages of WorkspaceFileResourceChangeListener. */
	protected void updateOverriddenWorkspaceImagesCache() {
		// Every exported image is concerned
		Set<String> exportedImages = importer.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.IMPORTED_TO_SERVER).
					stream().filter(path -> isImage(path)).collect(Collectors.toCollection(TreeSet::new));
		
		exportedImages.addAll(importer.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.OVERRIDDEN_IMPORTED_TO_SERVER).
				stream().filter(path -> isImage(path)).collect(Collectors.toCollection(TreeSet::new)));
		
		for (String imagePath : exportedImages) {
			String pathWithoutLeadingSlash = imagePath;
			// One leading slash is dropped before encoding. For example, "/P/my img.png" becomes
			// "cdo:/P/my%20img.png", the key format looked up in the listener.
			if (imagePath.startsWith("/")) { //$NON-NLS-1$
				pathWithoutLeadingSlash= imagePath.substring(1);
			}
			String encodedImagePath = "cdo:/" + URI.encodeFragment(pathWithoutLeadingSlash, true); //$NON-NLS-1$
			// Only entries the listener already holds are removed. Paths it does not know are
			// skipped.
			if (WorkspaceFileResourceChangeListener.getInstance().hasURIOfFile(encodedImagePath)) {
				WorkspaceFileResourceChangeListener.getInstance().removeFileStatusAndURIFromMaps(encodedImagePath);
			}
		}
	}

	/** @return true if the provided path identifies an image following the extension. */
	private boolean isImage(String imagePath) {
		// The match is a case-insensitive suffix test against each ImageFileFormat name. No dot is
		// required, so "/P/Logo.PNG" matches "png".
		String lowerCaseImagePath = imagePath.toLowerCase();
		for (ImageFileFormat imageFileFormat : ImageFileFormat.VALUES) {
			String extension = imageFileFormat.getName().toLowerCase();
			if (lowerCaseImagePath.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}
	
	/*
	* (non-Javadoc)
	* 
	* @see org.eclipse.jface.wizard.Wizard#dispose()
	*/
	@Override
	public void dispose() {
		/*
		* Close the transaction unless it is reused by the connect wizard.
		*/
		if (!reuseCDOTransactionForConnectWizard) {
			// The transaction is closed only when the page, the transaction, its session and a
			// registered repository manager all exist. Otherwise nothing is closed.
			if (repositoryLocationPage != null) {
				CDOTransaction currentTransaction = repositoryLocationPage.getTransaction();
				if (currentTransaction != null && currentTransaction.getSession() != null) {
					CDORepositoryManager repositoryManager = CDORepositoryManagerRegistry.getRepositoryManager(currentTransaction.getSession());
					if (repositoryManager != null) {
						repositoryManager.closeTransaction(currentTransaction);
					}
				}
			}
		}

		super.dispose();
	}

}
