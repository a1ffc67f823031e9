package fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoterepresentations;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.EnterRepositoryLocationWizardPage;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.AbstractRemoteNewWizard;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.WizardExceptionHelper;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSelectorService;
import org.eclipse.ui.IWorkbench;

/**
 * Connects a collaborative session to a shared representation set: a new one created at a path
 * that the user enters, or an existing one that the user selects, in the repository chosen on the
 * location page (the session's own when it is connected). Finishing connects the session to that
 * repository first if needed; the shared session then takes the analysis selector of its kind, as
 * the connect wizard gives it, which asks where its new representations are stored.
 */
public class CreateOrConnectToRemoteRepresentationSetWizard extends AbstractRemoteNewWizard {

	private CreateOrConnectToRemoteRepresentationSetWizardPage choicePage;

	private InitializeRemoteRepresentationSetPage initializePage;

	private SelectExistingRemoteRepresentationSetPage selectExistingPage;

	/**
	 * Creates the wizard.
	 * 
	 * @param collaborativeSession
	 *            the session to connect to a shared representation set
	 */
	public CreateOrConnectToRemoteRepresentationSetWizard(CollaborativeSession collaborativeSession) {
		super(collaborativeSession);
		setWindowTitle(Messages.CreateOrConnectToRemoteRepresentationSetWizard_title);
		// Gives the dialog a progress area for the operation that performFinish runs through
		// getContainer().run.
		setNeedsProgressMonitor(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(IWorkbench activeWorkbench, IStructuredSelection currentSelection) {
		// Only the workbench is kept, and the selection is ignored.
		this.workbench = activeWorkbench;
	}

	@Override
	public void addPages() {
		repositoryLocationPage = new EnterRepositoryLocationWizardPage("locationPage", selectedCollaborativeSession); //$NON-NLS-1$
		repositoryLocationPage.setTitle(Messages.CreateOrConnectToRemoteRepresentationSetWizard_title);
		addPage(repositoryLocationPage);
		choicePage = new CreateOrConnectToRemoteRepresentationSetWizardPage("choicePage"); //$NON-NLS-1$
		choicePage.setTitle(Messages.CreateOrConnectToRemoteRepresentationSetWizard_title);
		addPage(choicePage);
		initializePage = new InitializeRemoteRepresentationSetPage("initializePage"); //$NON-NLS-1$
		initializePage.setTitle(Messages.CreateOrConnectToRemoteRepresentationSetWizard_title);
		addPage(initializePage);
		selectExistingPage = new SelectExistingRemoteRepresentationSetPage(selectedCollaborativeSession, "selectExistingPage"); //$NON-NLS-1$
		selectExistingPage.setTitle(Messages.CreateOrConnectToRemoteRepresentationSetWizard_title);
		addPage(selectExistingPage);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Page order is location, then choice, then initialize or select existing. The last two
		// return null, so Next is disabled there.
		if (page == repositoryLocationPage) {
			return choicePage;
		}
		if (page != choicePage) {
			return null;
		}
		// Both pages look at the repository through the transaction the location page opened for
		// the session.
		if (choicePage.isCreateNewRemoteRepresentationSet()) {
			// Set on every Next from the choice page, so going back and choosing again hands the
			// current transaction to the chosen page.
			initializePage.setTransaction(repositoryLocationPage.getTransaction());
			return initializePage;
		}
		selectExistingPage.setTransaction(repositoryLocationPage.getTransaction());
		return selectExistingPage;
	}

	@Override
	public boolean canFinish() {
		IWizardPage page = getContainer().getCurrentPage();
		// Finish is possible only on one of the last two pages, so the choice or location page
		// alone never completes the wizard.
		return (page == initializePage || page == selectExistingPage) && page.isPageComplete();
	}

	@Override
	public boolean performFinish() {
		String path;
		// The path comes from the page the radio choice points to, even if the user visited the
		// other page before.
		if (choicePage.isCreateNewRemoteRepresentationSet()) {
			path = initializePage.getResourcePath();
		} else {
			path = selectExistingPage.getResourcePath();
		}
		// Parsed without encoding, so the path is passed on as entered. This runs on the UI thread
		// before the operation starts.
		final String resourcePath = URI.createURI(path, false).toString();
		try {
			getContainer().run(true, false, (IProgressMonitor monitor) -> {
				monitor.beginTask(Messages.CreateOrConnectToRemoteRepresentationSetWizard_connectionTaskName,
						IProgressMonitor.UNKNOWN);
				try {
					// Identity comparison. The session connects only when the location page uses a
					// repository manager other than its own.
					if (selectedCollaborativeSession.getRepositoryManager() != repositoryLocationPage.getRepositoryManager()) {
						selectedCollaborativeSession.connect(repositoryLocationPage.getRepositoryConfig());
					}
					selectedCollaborativeSession.addRemoteRepresentationsSet(resourcePath);
					// Set after the set is added, so the selector is chosen for the session in its
					// new state.
					selectedCollaborativeSession.setAnalysisSelector(DAnalysisSelectorService.getSelector(selectedCollaborativeSession));
				} catch (RuntimeException e) {
					// Runtime failures are wrapped with a message so that the catch below logs
					// them and shows them in a dialog.
					throw new InvocationTargetException(e,
							Messages.CreateOrConnectToRemoteRepresentationSetWizard_addingResourceErrorMessage);
				} finally {
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, Messages.CreateOrConnectToRemoteRepresentationSetWizard_errorMessage, e);
			MessageDialog.openError(getShell(), Messages.CreateOrConnectToRemoteRepresentationSetWizard_errorDialogTitle,
					WizardExceptionHelper.getMessageFromException(e));
			// Returning false keeps the wizard open.
			return false;
		} catch (InterruptedException e) {
			MessageDialog.openInformation(getShell(),
					Messages.CreateOrConnectToRemoteRepresentationSetWizard_cancelledDialogTitle,
					Messages.CreateOrConnectToRemoteRepresentationSetWizard_errorMessage);
			return false;
		}
		return true;
	}
}
