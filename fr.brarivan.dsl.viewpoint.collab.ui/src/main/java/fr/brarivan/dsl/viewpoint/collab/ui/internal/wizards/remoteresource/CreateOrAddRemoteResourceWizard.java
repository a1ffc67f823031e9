/*
 * Wizard that either creates a new remote semantic resource or adds an existing one to a
 * collaborative session. The mode is fixed by initializeWizardAsCreateRemoteResource or
 * initializeWizardAsAddRemoteResource before addPages runs. With neither call, an extra first page
 * lets the user choose. Pages run in this order: the optional choice page, then the repository
 * location page, then either the metamodel and root-element pages (create) or the
 * existing-resource page, which receives the location page's transaction (add). The metamodel and
 * root-element pages share one data model. performFinish builds the resource path, runs
 * RemoteResourceAdditionRunnable in the wizard container and may open the viewpoint selection
 * dialog. setSessions supplies the session that addPages hands to the pages, so it has to run
 * first.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoteresource;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider.CDOActionsFactory;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.EnterRepositoryLocationWizardPage;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.AbstractRemoteNewWizard;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.CreateOrAddRemoteResourceWizardPage;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.WizardExceptionHelper;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.business.api.viewpoint.ViewpointSelection;
import org.eclipse.sirius.ui.tools.api.actions.analysis.IAddModelDependencyWizard;
import org.eclipse.sirius.ui.tools.internal.wizards.newmodel.SelectEMFMetamodelWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

public class CreateOrAddRemoteResourceWizard extends AbstractRemoteNewWizard implements IAddModelDependencyWizard {

	/**
	 * NO_INITIALIZATION means the choice page decides the mode. The other two values skip that
	 * page and fix the mode.
	 */
	enum WizardInitialization {
		NO_INITIALIZATION, CREATE_NEW, ADD_EXISTING
	}

	/**
	 * Computed once per class, and reapplied on every page change in getNextPage.
	 */
	private static final String WIZARD_TITLE = MessageFormat.format(
			Messages.CDOActionsFactory_actionLabelToWizardPattern,
			CDOActionsFactory.ADD_REMOTE_SEMANTIC_RESOURCE_ACTION_LABEL);

	protected IStructuredSelection selection;

	protected CreateOrAddRemoteResourceWizardPage selectionPage;

	private SelectEMFMetamodelWizardPage selectEMFMetamodelWizardPage;

	private SelectExistingRemoteResourcePage selectExistingResourcePage;

	private CollaborativeSelectRootElementWizardPage selectRootElementWizardPage;

	private CreateCollaborativeEMFModelWizardDataModel dataModel;

	private Boolean shouldDisplayViewpointSelectionDialogAtFinish = true;

	private WizardInitialization wizardInitialization = WizardInitialization.NO_INITIALIZATION;

	public CreateOrAddRemoteResourceWizard() {
		super();
	}

	public CreateOrAddRemoteResourceWizard(Boolean shouldDisplayViewpointSelectionDialogAtFinish) {
		super();
		this.shouldDisplayViewpointSelectionDialogAtFinish = shouldDisplayViewpointSelectionDialogAtFinish;
	}

	@Override
	public void init(IWorkbench activeWorkbench, IStructuredSelection currentSelection) {
		this.workbench = activeWorkbench;
		this.selection = currentSelection;
		setWindowTitle(WIZARD_TITLE);
		setNeedsProgressMonitor(true);
	}

	/**
	 * Has an effect only before addPages, which reads the mode to decide whether to build the
	 * choice page.
	 */
	public void initializeWizardAsCreateRemoteResource() {
		this.wizardInitialization = WizardInitialization.CREATE_NEW;
	}

	public void initializeWizardAsAddRemoteResource() {
		this.wizardInitialization = WizardInitialization.ADD_EXISTING;
	}

	@Override
	public boolean canFinish() {
		// Both checks are evaluated, but each one short-circuits on the mode. The root-element
		// page is only asked about the resource location in create mode, once the package, root
		// element and name are all set.
		boolean newRemoteResourceComplete = validateNewRemoteResource();
		boolean addRemoteResourceComplete = hasChosenAddExistingMode() && selectExistingResourcePage.isPageComplete();
		return newRemoteResourceComplete || addRemoteResourceComplete;
	}

	private boolean validateNewRemoteResource() {
		boolean valid = hasChosenCreateNewMode();
		valid = valid && dataModel.getSelectedPackage() != null && dataModel.getSelectedRootElement() != null
				&& dataModel.getNewRemoteResourceName() != null;
		valid = valid && selectRootElementWizardPage.validateNewResourceLocation();
		return valid;
	}

	private boolean hasChosenAddExistingMode() {
		// && binds tighter than ||, so this reads ADD_EXISTING || (NO_INITIALIZATION && not
		// creating). selectionPage is only consulted when it exists, which is in the
		// NO_INITIALIZATION case.
		return this.wizardInitialization == WizardInitialization.ADD_EXISTING
				|| this.wizardInitialization == WizardInitialization.NO_INITIALIZATION
						&& !selectionPage.isInRemoteResourceCreationMode();
	}

	private boolean hasChosenCreateNewMode() {
		return this.wizardInitialization == WizardInitialization.CREATE_NEW
				|| this.wizardInitialization == WizardInitialization.NO_INITIALIZATION
						&& selectionPage.isInRemoteResourceCreationMode();
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage nextPage = null;

		// Pages change the shell title, so the wizard title is set again on each navigation.
		setWindowTitle(WIZARD_TITLE);

		if (page == selectionPage) {
			nextPage = repositoryLocationPage;
			if (hasChosenCreateNewMode()) {
				repositoryLocationPage.setTitle(CDOActionsFactory.CREATE_REMOTE_SEMANTIC_RESOURCE_ACTION_LABEL);
			} else {
				repositoryLocationPage
						.setTitle(CDOActionsFactory.ADD_EXISTING_REMOTE_SEMANTIC_RESOURCE_ACTION_LABEL);
			}
		} else if (page == repositoryLocationPage) {
			// Saves the entered location before leaving the page, whichever branch follows.
			repositoryLocationPage.saveDialogSettings();
			if (hasChosenCreateNewMode()) {
				nextPage = selectEMFMetamodelWizardPage;
			} else {
				// The existing-resource page lists contents through the transaction opened on the
				// location page, so it must receive that transaction before it is shown.
				selectExistingResourcePage.setTransaction(repositoryLocationPage.getTransaction());
				nextPage = selectExistingResourcePage;
			}
		} else if (page == selectEMFMetamodelWizardPage) {
			nextPage = selectRootElementWizardPage;
			if (dataModel.getSelectedPackage() != null) {
				// Prefills the name from the package name. For a package named "uml", the field
				// shows "newModel.uml", and this also triggers the page's validation.
				selectRootElementWizardPage.setResourceNameText(
						"newModel." + dataModel.getSelectedPackage().getName());
			}
		}

		// Stays null for the root-element page, the existing-resource page and any page not
		// listed, so those pages end the flow.
		return nextPage;
	}

	@Override
	public void addPages() {
		if (this.wizardInitialization == WizardInitialization.NO_INITIALIZATION) {
			selectionPage = new CreateOrAddRemoteResourceWizardPage("selectionPage");
			selectionPage.setTitle(CDOActionsFactory.ADD_REMOTE_SEMANTIC_RESOURCE_ACTION_LABEL);
			addPage(selectionPage);
		}

		// The session given to this page is the one set by setSessions.
		repositoryLocationPage = new EnterRepositoryLocationWizardPage("locationPage",
				selectedCollaborativeSession);
		repositoryLocationPage.setTitle(CDOActionsFactory.ADD_REMOTE_SEMANTIC_RESOURCE_ACTION_LABEL);
		if (this.wizardInitialization == WizardInitialization.ADD_EXISTING) {
			repositoryLocationPage.setTitle(CDOActionsFactory.ADD_EXISTING_REMOTE_SEMANTIC_RESOURCE_ACTION_LABEL);
		} else if (this.wizardInitialization == WizardInitialization.CREATE_NEW) {
			repositoryLocationPage.setTitle(CDOActionsFactory.CREATE_REMOTE_SEMANTIC_RESOURCE_ACTION_LABEL);

		}
		addPage(repositoryLocationPage);

		dataModel = new CreateCollaborativeEMFModelWizardDataModel(selectedCollaborativeSession);
		this.selectEMFMetamodelWizardPage = new SelectEMFMetamodelWizardPage(EPackage.Registry.INSTANCE, dataModel);
		this.selectEMFMetamodelWizardPage.setTitle(CDOActionsFactory.CREATE_REMOTE_SEMANTIC_RESOURCE_ACTION_LABEL);
		addPage(this.selectEMFMetamodelWizardPage);

		this.selectRootElementWizardPage = new CollaborativeSelectRootElementWizardPage(dataModel);
		this.selectRootElementWizardPage.setTitle(CDOActionsFactory.CREATE_REMOTE_SEMANTIC_RESOURCE_ACTION_LABEL);
		addPage(this.selectRootElementWizardPage);
		// Registers the root-element page for the data model's property changes, so it can react
		// to the package chosen on the metamodel page.
		dataModel.addPropertyChangeListener(this.selectRootElementWizardPage);

		selectExistingResourcePage = new SelectExistingRemoteResourcePage(this.selectedCollaborativeSession,
				"selectExistingResourcePage");
		selectExistingResourcePage.setTitle(CDOActionsFactory.ADD_EXISTING_REMOTE_SEMANTIC_RESOURCE_ACTION_LABEL);
		addPage(selectExistingResourcePage);
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		// The choice page exists only in NO_INITIALIZATION mode, so its control is created only
		// then.
		if (this.wizardInitialization == WizardInitialization.NO_INITIALIZATION) {
			selectionPage.createControl(pageContainer);
		}

		selectEMFMetamodelWizardPage.createControl(pageContainer);
		selectRootElementWizardPage.createControl(pageContainer);
		selectExistingResourcePage.createControl(pageContainer);
		repositoryLocationPage.createControl(pageContainer);

		// Fails with an assertion error if the metamodel page built no control.
		Assert.isNotNull(selectEMFMetamodelWizardPage.getControl());
	}

	@Override
	public boolean performFinish() {
		boolean finished = true;
		String resourcePath = null;
		EPackage ePackage = dataModel.getSelectedPackage();
		String rootEClassName = null;
		// Builds the path as validateNewResourceLocation does, but with a leading "/" in the
		// non-modeling case. In modeling projects, canFinish passes in create mode only when that
		// validation found a CDO session resource, which the get() below relies on.
		if (hasChosenCreateNewMode()) {
			CollaborativeSession collaborativeSession = dataModel.getSelectedCollaborativeSession();
			IFile mainAirdFile = WorkspaceSynchronizer.getFile(collaborativeSession.getSessionResource());
			if (ModelingProject.hasModelingProjectNature(mainAirdFile.getProject())) {
				URI remoteAirdUri = collaborativeSession.getReferencedSessionResources().stream()
						.filter(CDOResource.class::isInstance).findFirst().get().getURI();
				String folderPath = remoteAirdUri.path().substring(0,
						remoteAirdUri.path().lastIndexOf(remoteAirdUri.lastSegment()));
				resourcePath = folderPath + this.dataModel.getNewRemoteResourceName();
			} else {
				resourcePath = "/" + mainAirdFile.getProject().getName() + "/"
						+ this.dataModel.getNewRemoteResourceName();
			}
			rootEClassName = dataModel.getSelectedRootElement().getName();
		} else {
			// In add mode the path comes from the existing-resource page, and rootEClassName stays
			// null.
			resourcePath = selectExistingResourcePage.getResourcePath();
		}
		// The path is turned into a URI string. The false argument means escape sequences already
		// in the path are not ignored.
		final IRunnableWithProgress remoteResourceAdditionRunnable = new RemoteResourceAdditionRunnable(
				hasChosenCreateNewMode(),
				repositoryLocationPage.getTransaction(), selectedCollaborativeSession,
				URI.createURI(resourcePath, false).toString(), ePackage, rootEClassName);
		try {
			// Runs the runnable in a separate thread and offers no cancel.
			getContainer().run(true, false, remoteResourceAdditionRunnable);

			// The dialog opens only if the session now has semantic resources and the constructor
			// flag did not turn it off.
			if (!selectedCollaborativeSession.getSemanticResources().isEmpty() && shouldDisplayViewpointSelectionDialogAtFinish) {
				ViewpointSelection.openViewpointsSelectionDialog(selectedCollaborativeSession);
			}

		} catch (InvocationTargetException | InterruptedException e) {
			final String message = WizardExceptionHelper.getMessageFromException(e);
			CDOSiriusUIActivator.getDefault().getLog().log(
					new Status(IStatus.ERROR, CDOSiriusUIActivator.ID, message, e));
			// The error is put on every page, since any of them may be the page on screen when
			// finishing fails.
			selectExistingResourcePage.setErrorMessage(message);
			selectEMFMetamodelWizardPage.setErrorMessage(message);
			selectRootElementWizardPage.setErrorMessage(message);
			repositoryLocationPage.setErrorMessage(message);
			finished = false;
		}

		// The location settings are saved whether or not the addition succeeded.
		repositoryLocationPage.saveDialogSettings();

		return finished;
	}

	/**
	 * An empty collection yields true; otherwise every session must be connected. A
	 * RepositoryConnectionException counts as not connected.
	 */
	public boolean canApply(Collection<Session> sessions) {
		boolean areConnectedToRepositorySessions = true;
		for (Session session : sessions) {
			try {
				// Once the flag is false, the && short-circuit skips the registry lookup for the
				// remaining sessions.
				areConnectedToRepositorySessions = areConnectedToRepositorySessions && session instanceof CollaborativeSession
						&& CDORepositoryManagerRegistry.getRepositoryManager(session) != null;
			} catch (RepositoryConnectionException e) {
				areConnectedToRepositorySessions = false;
			}
		}
		return areConnectedToRepositorySessions;
	}

	public void setSessions(List<Session> availableSessions) {
		// Only the first session is used. An empty list throws NoSuchElementException, and a
		// non-collaborative session throws ClassCastException.
		this.selectedCollaborativeSession = (CollaborativeSession) availableSessions.iterator().next();
	}

	public String getWizardTitle() {
		return WIZARD_TITLE;
	}

}
