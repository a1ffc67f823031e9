/*
 * Connects a shared representation set stored in a CDO repository to a local Eclipse project
 * through three pages: repository location, remote aird and project name, and session settings.
 * performFinish runs ConnectOperation in the wizard container. That operation makes the project if
 * needed, creates a local aird session, gets a CDO transaction for it and connects the session to
 * the remote set. It then selects viewpoints and finishes session setup. The inherited finished
 * flag is set by the operation and read afterwards by performFinish. On a handled failure the
 * operation closes what it opened and deletes the project if it created it.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.internal.session.SessionHelper;
import fr.brarivan.dsl.viewpoint.collab.internal.util.CollaborativeSessionUtil;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.sirius.business.api.session.DefaultLocalSessionCreationOperation;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSelectorService;
import org.eclipse.sirius.common.tools.api.util.CommandStackUtil;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.sirius.ui.business.api.session.SessionUIManager;
import org.eclipse.sirius.ui.tools.internal.views.modelexplorer.resourcelistener.ISessionFileLoadingListener;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.provider.SiriusEditPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class ConnectToRemoteWizard extends AbstractCreateLocalProjectRemoteWizard implements INewWizard {

	/**
	 * Suffix appended by getLocalProjectNameFromRemote; if the parent derives "foo" from the
	 * remote path, the proposed local name becomes "foo.shared".
	 */
	public static final String DOT_SHARED = ".shared";

	/**
	 * Does the whole connection as one workspace modification, splitting its progress among
	 * project creation, session creation, transaction setup, remote attachment, viewpoint
	 * selection and post-creation work.
	 */
	private final class ConnectOperation extends WorkspaceModifyOperation {
		private final String projectName;

		private ConnectOperation(String projectName) {
			this.projectName = projectName;
		}

		@Override
		public void execute(IProgressMonitor monitor) {
				// These locals are declared outside the try so the catch blocks can undo the steps
				// reached so far; a null value means that step never ran.
				boolean projectExistedAlready = false;
				CollaborativeSession localSession = null;
				CDORepositoryManager repoManager = null;
				CDOTransaction currentTransaction = null;
				try {
					monitor.beginTask(Messages.ConnectOperation_connectionTaskName, 7);
					// first, create the local project if it does not already exist
					projectExistedAlready = ensureLocalProjectExists(projectName, new SubProgressMonitor(
							monitor, 1));

					// create the aird resource
					preSessionCreation();
					localSession = createLocalSession(projectName,
							new SubProgressMonitor(monitor, 3));
					
					repoManager = repositoryLocationPage.getRepositoryManager();
					// The repository manager is keyed by the new local aird URI before the
					// transaction for the session is looked up or created.
					repoManager.setId(localSession.getSessionResource().getURI().toString());
					currentTransaction = repoManager.getOrCreateTransaction(localSession);
					CDOTransaction cdoTransaction = repositoryLocationPage.getTransaction();
					// The page's transaction was used for browsing the repository; it is closed
					// only when the manager returns a different transaction for the session, so
					// the one still in use is not closed.
					if (cdoTransaction != currentTransaction) {
						repoManager.closeTransaction(cdoTransaction);
					}
					monitor.worked(1);
					
					CDOSiriusUIActivator.getDefault().log(IStatus.INFO, "Connect Wizard->GET CDO TRANSACTION:" + currentTransaction + "-" + currentTransaction.getSession());
					
					DAnalysis remoteDAnalysis = null;
					// Connecting and attaching the remote set happen while holding the
					// transaction's monitor, so other code synchronizing on the same transaction
					// object cannot interleave with them.
					synchronized (currentTransaction) {
						connectLocalSessionToRemote(localSession);
						remoteDAnalysis = addRemoteRepresentationSet(currentTransaction, localSession,
								new SubProgressMonitor(monitor, 1));
					}

					CollaborativeSessionUtil.selectRemoteViewpointsSelection(localSession, remoteDAnalysis, new SubProgressMonitor(monitor, 1));
					// The analysis selector is set only after the remote viewpoint selection, so
					// it is built from the session in its connected state.
					localSession.setAnalysisSelector(DAnalysisSelectorService.getSelector(localSession));
					
					Runnable additionalPostSessionCreationWork = null;
					// When the legacy consistency check fails, a runnable is handed to
					// postSessionCreation that shows a warning on the UI thread and then closes
					// the session.
					if (!SessionHelper.checkLegacyModelConsistency(localSession)) {
						// An effectively final copy is needed because localSession is reassigned
						// in this method and a lambda can only capture effectively final locals.
						Session localSessionFinal = localSession;
						additionalPostSessionCreationWork = () -> {
							// syncExec is used because this operation runs in a forked thread and
							// dialogs must be opened on the display thread.
							PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
								MessageDialog.openWarning(
										PlatformUI.getWorkbench().getDisplay().getActiveShell(),
										Messages.ConnectToRemoteWizard_legacyModelDetectedDialogTitle,
										SessionHelper.LEGACY_SUPPORT_INCONSISTENCY_MESSAGE + "\n"
												+ SessionHelper.LEGACY_SUPPORT_REFER_TO_DOC_MESSAGE);
									});
							localSessionFinal.close(new NullProgressMonitor());
						};
					}

					postSessionCreation(localSession, new SubProgressMonitor(monitor, 1),
							additionalPostSessionCreationWork);

					// Flushes the operations recorded on the session's command stack during setup.
					CommandStackUtil.flushOperations(localSession.getTransactionalEditingDomain().getCommandStack());
					// Set only when every step above completed; performFinish reads it after the
					// container's run returns.
					finished = true;
				} catch (CoreException | RepositoryConnectionException | InvocationTargetException
						| InterruptedException exception) {
					// The same message is shown on all three pages so it is visible whichever page
					// is current.
					String message = Messages.ConnectToRemoteWizard_genericErrorMessage;
					CDOSiriusActivator.getDefault().log(IStatus.ERROR, message, exception);

					// display the error on the wizard page
					repositoryLocationPage.displayError(message);
					selectResourceAndLocalProjectNamePage.displayError(message);
					selectSessionSettingsPage.displayError(message);

					// Once the session exists, the project is known to be there or made here.
					if (localSession != null) {
						deleteCreatedProject(monitor, projectExistedAlready, localSession, repoManager, exception, currentTransaction);
					}
				} catch (OperationCanceledException exception) {
					String message = Messages.ConnectToRemoteWizard_sharedPRojectConnectionErrorMessage;
					CDOSiriusActivator.getDefault().log(IStatus.ERROR, message, exception);
					message += ": " + exception.getMessage();

					// display the error on the wizard page
					repositoryLocationPage.displayError(message);
					selectResourceAndLocalProjectNamePage.displayError(message);
					selectSessionSettingsPage.displayError(message);
					
					// Unlike the branch above, this cleanup runs even when the session was never
					// created.
					deleteCreatedProject(monitor, projectExistedAlready, localSession, repoManager, exception, currentTransaction);
				} catch (WrappedException exception) {
					// && binds tighter than ||, so this matches either a FileNotFoundException
					// whose message names an "odesign" file or an IOException whose message starts
					// with "Unable to resolve plug-in". Any other WrappedException is rethrown
					// unchanged.
					if (exception.getCause() instanceof FileNotFoundException
							&& exception.getCause().getLocalizedMessage().contains("odesign")
							|| exception.getCause() instanceof IOException
									&& exception.getCause().getMessage()
											.startsWith("Unable to resolve plug-in")) {
						// The file name is taken from the last "/" segment of the message and cut
						// just after "odesign". For example, ".../description/foo.odesign" gives
						// "foo.odesign". A segment without "odesign" is kept whole.
						String[] odesignPath = exception.getCause().getLocalizedMessage().split("/");
						String odesignName = odesignPath[odesignPath.length - 1];
						if (odesignName.contains("odesign")) {
							odesignName = odesignName.substring(0,
									odesignName.indexOf("odesign") + "odesign".length());
						}
						String message = MessageFormat
								.format(Messages.ConnectOperation_vsmInstallationRequiredMessagePattern, odesignName);
						CDOSiriusActivator.getDefault().log(IStatus.ERROR, message, exception);
			
						// display the error on the wizard page
						repositoryLocationPage.displayError(message);
						selectResourceAndLocalProjectNamePage.displayError(message);
						selectSessionSettingsPage.displayError(message);
						
						deleteCreatedProject(monitor, projectExistedAlready, localSession, repoManager, exception, currentTransaction);
					} else {
						// Any other wrapped exception leaves the operation and propagates to the
						// container's run call in performFinish.
						throw exception;
					}
				} finally {
					// Runs on success, failure and rethrow alike, closing the task begun at the
					// start of execute.
					monitor.done();
				}
			}

		/**
		 * Undoes the connection in reverse order: closes the transaction, then the session, then
		 * the session's UI editing session asynchronously on the display thread. The project is
		 * deleted only if this operation created it. If deletion fails, the exception passed in is
		 * what gets logged.
		 */
		private void deleteCreatedProject(IProgressMonitor monitor, boolean projectExistedAlready,
				CollaborativeSession localSession, CDORepositoryManager repoManager, Exception exception,
				CDOTransaction currentTransaction) {
			if (repoManager != null && currentTransaction != null) {
				repoManager.closeTransaction(currentTransaction);
			}
			if (localSession != null) {
				localSession.close(new NullProgressMonitor());
			}
			IEditingSession uiSession = SessionUIManager.INSTANCE.getUISession(localSession);
			if (uiSession != null) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						uiSession.close();
					}
				});
			}
			if (!projectExistedAlready) {
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
				if (project != null) {
					try {
						// The true flag forces deletion even of resources out of sync with the
						// file system.
						project.delete(true, new SubProgressMonitor(monitor, -1));
					} catch (CoreException e) {
						CDOSiriusActivator.getDefault().log(IStatus.ERROR, Messages.ConnectOperation_revertCreationError, exception);
					}
				}
			}
		}
	}

	/**
	 * Used as the window title and as the title of each page.
	 */
	private static final String WIZARD_TITLE = Messages.CDOActionsFactory_connectToRemoteActionLabel;

	protected EnterRepositoryLocationWizardPage repositoryLocationPage;

	protected SelectRemoteResourceAndLocalProjectNamePage selectResourceAndLocalProjectNamePage;

	protected Set<URI> uris;

	protected SelectSessionSettingsPage selectSessionSettingsPage;

	/**
	 * Lowered only briefly in performFinish to force the Finish button off during one button
	 * update.
	 */
	private boolean canFinish = true;

	public ConnectToRemoteWizard() {
		super();
	}

	public ConnectToRemoteWizard(EnterRepositoryLocationWizardPage page) {
		this();
		// A page passed in here is kept as is, and addPages then neither creates a default
		// location page nor adds this one.
		this.repositoryLocationPage = page;
	}

	public ConnectToRemoteWizard(EnterRepositoryLocationWizardPage page, Set<URI> uris) {
		this(page);
		// Passed on to the resource selection page when it is built in addPages.
		this.uris = uris;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(WIZARD_TITLE);
		// Needed because performFinish runs the connection with a progress monitor through the
		// container.
		setNeedsProgressMonitor(true);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage nextPage = super.getNextPage(page);
		// The selection page gets the location page's transaction each time it is reached, so it
		// uses whatever transaction the location page holds at that point.
		if (nextPage == selectResourceAndLocalProjectNamePage) {
			this.selectResourceAndLocalProjectNamePage.setTransaction(this.repositoryLocationPage.getTransaction());
		}
		if (page == this.repositoryLocationPage) {
			// Location settings are saved whenever the user moves forward from the location page.
			this.repositoryLocationPage.saveDialogSettings();
		}
		return nextPage;
	}

	/**
	 * This method will create the list of pages that will be part of this wizard.
	 */
	@Override
	public void addPages() {
		// The same memory session is given to both the location page and the selection page.
		Session memorySession = getMemorySession();

		if (this.repositoryLocationPage == null) {
			this.repositoryLocationPage = new EnterRepositoryLocationWizardPage("locationPage", memorySession,
					CDOConfigUtils.createDefaultRepositoryConfig());
			this.repositoryLocationPage.setTitle(WIZARD_TITLE);
			addPage(this.repositoryLocationPage);
		}

		selectResourceAndLocalProjectNamePage = new SelectRemoteResourceAndLocalProjectNamePage(memorySession, "selectPage", //$NON-NLS-1$
				Messages.ConnectToRemoteWizard_selectSharedProjectPageDescription,
				Messages.ConnectToRemoteWizard_selectSharedProjectPageAirdSelectionLabel,
				repositoryLocationPage.getTransaction(), this, uris);

		selectResourceAndLocalProjectNamePage.activateOverrideGroup(false);
		selectResourceAndLocalProjectNamePage.setTitle(WIZARD_TITLE);
		addPage(selectResourceAndLocalProjectNamePage);

		this.selectSessionSettingsPage = new SelectSessionSettingsPage();
		this.selectSessionSettingsPage.setTitle(WIZARD_TITLE);
		addPage(this.selectSessionSettingsPage);
	}

	@Override
	public boolean performFinish() {

		// Reset before each run so a result from a previous attempt is not reused.
		this.finished = false;
		final String projectName = selectResourceAndLocalProjectNamePage.getProjectName();
		try {
			// Forks the operation into another thread and makes it non-cancelable from the dialog.
			getContainer().run(true, false, new ConnectOperation(projectName));

		} catch (InvocationTargetException e) {
			CDOSiriusUIActivator.getDefault().getLog().log(new Status(
					IStatus.ERROR, CDOSiriusUIActivator.ID, Messages.ConnectToRemoteWizard_genericErrorMessage, e));
			this.repositoryLocationPage.displayError(Messages.ConnectToRemoteWizard_genericErrorMessage);
		} catch (InterruptedException e) {
			CDOSiriusUIActivator.getDefault().getLog().log(new Status(
					IStatus.ERROR, CDOSiriusUIActivator.ID, Messages.ConnectToRemoteWizard_genericErrorMessage, e));
			this.repositoryLocationPage.displayError(Messages.ConnectToRemoteWizard_genericErrorMessage);
		}

		// updateButtons queries canFinish, which returns false while the flag is lowered, so the
		// Finish button is refreshed as disabled; the flag is then restored for later updates.
		if (!finished) {
			this.canFinish = false;
			getContainer().updateButtons();
			this.canFinish = true;
		}
		// The session is looked up by the same aird URI the operation used, and listeners are told
		// only when a session is registered there.
		Session session = SessionManager.INSTANCE
				.getExistingSession(createPathToLocalAird(projectName));
		if (session != null) {
			Set<ISessionFileLoadingListener> sessionFileLoadingListeners = SiriusEditPlugin.getPlugin()
					.getSessionFileLoadingListeners();
			for (ISessionFileLoadingListener sessionFileLoadingListener : sessionFileLoadingListeners) {
				sessionFileLoadingListener.notifySessionLoadedFromModelingProject(session);
			}
		}
		this.repositoryLocationPage.saveDialogSettings();
		if (this.selectSessionSettingsPage != null) {
			// The session may be null here, for instance when no session is registered at the aird
			// URI.
			this.selectSessionSettingsPage.savePreferences(session);
		}

		refreshProject(projectName);

		// Returning false keeps the wizard open so the user can read the error and retry.
		return finished;
	}

	@Override
	public boolean canFinish() {
		if (!canFinish) {
			return false;
		}
		if (super.canFinish()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean performCancel() {
		// Cancel only logs; the location page's transaction is closed later in dispose.
		CDOSiriusUIActivator.getDefault().log(IStatus.INFO, "Wizard->FINISH CONNECT CANCEL");
		return true;
	}

	/**
	 * Adds the selected remote representations set to the local session.
	 * 
	 * @param transaction
	 * @param localSession
	 * @param monitor
	 * @throws RepositoryConnectionException
	 */
	protected DAnalysis addRemoteRepresentationSet(CDOTransaction transaction,
			CollaborativeSession localSession, IProgressMonitor monitor) throws RepositoryConnectionException {

		// The user-selected remote path is resolved against the transaction into a CDO resource
		// URI, and only its path part is passed to the session.
		String remoteResourcePath = selectResourceAndLocalProjectNamePage.getResourcePath();

		URI remoteAirdURI = CDOURIUtil.createResourceURI(transaction, URI
				.createURI(remoteResourcePath, false).toString());

		return localSession.addRemoteRepresentationsSet(remoteAirdURI.path());
	}

	protected void connectLocalSessionToRemote(CollaborativeSession localSession)
			throws RepositoryConnectionException {
		// Uses the repository configuration currently held by the location page.
		localSession.connect(repositoryLocationPage.getRepositoryConfig());
	}

	/**
	 * Create a new session for a local project (project is assumed to be created).
	 * 
	 * @param projectName
	 * @param monitor
	 * @return created session
	 * @throws CoreException
	 */
	protected CollaborativeSession createLocalSession(String projectName, IProgressMonitor monitor)
			throws CoreException {

		// The project is assumed to exist; the operation only creates the session resource at the
		// aird URI.
		URI localAirdURI = createPathToLocalAird(projectName);
		DefaultLocalSessionCreationOperation sessionCreationOperation = new DefaultLocalSessionCreationOperation(
				localAirdURI, monitor);
		sessionCreationOperation.execute();

		// The cast assumes the session created for this URI is a CollaborativeSession; otherwise a
		// ClassCastException is thrown.
		return (CollaborativeSession) sessionCreationOperation
				.getCreatedSession();
	}

	protected URI createPathToLocalAird(String projectName) {

		// For a project named "demo" this gives platform:/resource/demo/demo.aird.
		return URI.createPlatformResourceURI(projectName + "/" + projectName + ".aird", true);
	}

	/**
	 * {@inheritDoc}
	 *
	 * Overriding method adds ".shared" to local project name
	 */
	@Override
	public String getLocalProjectNameFromRemote(String resourcePath) {
		return super.getLocalProjectNameFromRemote(resourcePath) + DOT_SHARED;
	}

	@Override
	public void dispose() {

		// Closes the location page's transaction through the manager registered for its CDO
		// session, skipping the close when there is no page, transaction, CDO session or manager.
		if (repositoryLocationPage != null) {
			final CDOTransaction currentTransaction = repositoryLocationPage.getTransaction();
			if (currentTransaction != null && currentTransaction.getSession() != null) {
				final CDORepositoryManager repositoryManager = CDORepositoryManagerRegistry
						.getRepositoryManager(currentTransaction.getSession());
				if (repositoryManager != null) {
					repositoryManager.closeTransaction(currentTransaction);
				}
			}
		}
		super.dispose();

	}


}
