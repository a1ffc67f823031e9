package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.business.api.session.SessionStatus;
import org.eclipse.sirius.ui.business.api.session.SessionEditorInput;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page that adds a local project name, and optionally override and replace choices, to the
 * remote 'aird' selection. Page completion also depends on clashes with workspace projects and
 * with directories on disk.
 */
public class SelectRemoteResourceAndLocalProjectNamePage extends SelectRemoteResourcePage {
	
	private static final String NEW_LINE = "\n"; //$NON-NLS-1$
	/* Whether critical error messages have been set. */
	protected boolean hasAdditionnalErrors;

	/**
	 * The location (directory) where to create a new local project.
	 */
	protected String cachedLocationPath;

	/*
	 * Whether the user has chosen to override the content of an existing project.
	 */
	protected boolean overrideExistingProject;

	/*
	 * Whether the user has chosen to ignore previous sessions.
	 */
	protected boolean replaceContent;

	/*
	 * Whether the user wants to delete the backup content.
	 */
	protected boolean deleteBackup = true;

	/**
	 * Cache of the existing projects in the workspace.
	 */
	protected Map<String, IProject> existingWorkspaceProjets;

	/*
	 * Internally cached status for the remote resource selection part.
	 */
	private boolean selectedResourceComplete;

	/*
	 * Internally cached name of the local project.
	 */
	private String cachedProjectName = ""; //$NON-NLS-1$

	/*
	 * Whether the page currently allows overriding and replacing content according to the current project name.
	 */
	private boolean overrideAllowed;

	/*
	 * Whether the page presents suboption for overriding existing resources (there's no point showing them for an
	 * entirely new resource).
	 */
	private boolean overrideGroupActivated;

	// -----------------------------------------------------------------------------------------------------
	// --------------------------------------- SWT ComponentS ----------------------------------------------
	// -----------------------------------------------------------------------------------------------------

	private LocalProjectStatus localProjectStatus = new LocalProjectStatus();

	/**
	 * The entry field for entering the project name.
	 */
	private Text projectNameText;

	/**
	 * Entry field for entering behavior when a session already exists.
	 */
	private Button noOverrideButton;

	private Button replaceButton;

	private Button overrideButton;

	/*
	 * Entry field for entering the backup fate.
	 */
	private Button deleteBackupButton;

	private AbstractCreateLocalProjectRemoteWizard createLocalProjectFromRemoteWizard;

	/**
	 * Variant without a resource set or transaction; the wizard proposes the project name from the
	 * selected remote resource.
	 */
	public SelectRemoteResourceAndLocalProjectNamePage(final Session session, final String pageName,
			final String useCaseDescription, final String airdSelectionLabel,
			AbstractCreateLocalProjectRemoteWizard createLocalProjectFromRemoteWizard) {
		super(session, pageName, useCaseDescription, airdSelectionLabel);
		this.createLocalProjectFromRemoteWizard = createLocalProjectFromRemoteWizard;
	}

	/**
	 * Creates a new page to select a remote 'aird' resource from a combo and define the name of the local project to
	 * be created.
	 * <p>
	 * The name of the local project is optional and can be set by method setProjectName, or retrieved by method
	 * getProjectName.
	 *
	 * @param session
	 *            The session used as a reference to browse the repository and choose a resource.
	 * @param pageName
	 *            The name of this page, usually something like "FooWizard.newPage1".
	 * @param useCaseDescription
	 *            Description explaining the use case for which the user selects remote resources.
	 * @param airdSelectionLabel
	 *            Label shown next to the list of available resources.
	 * @param transaction
	 *            the transaction to apply once the control is created, may be null
	 * @param createLocalProjectFromRemoteWizard
	 *            the wizard used to propose a local project name from the remote resource
	 * @param uris
	 *            list of resources displayed in the view
	 */
	public SelectRemoteResourceAndLocalProjectNamePage(final Session session, final String pageName,
			final String useCaseDescription, final String airdSelectionLabel, CDOTransaction transaction,
			AbstractCreateLocalProjectRemoteWizard createLocalProjectFromRemoteWizard, Set<URI> uris) {
		super(session, pageName, useCaseDescription, airdSelectionLabel, uris);
		this.createLocalProjectFromRemoteWizard = createLocalProjectFromRemoteWizard;
		this.transaction = transaction;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createControl(final Composite parent) {
		super.createControl(parent);

		final GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginTop = 0;
		control.setLayout(layout);

		final Label projectNameLabel = new Label(control, SWT.NONE);
		projectNameLabel.setText(Messages.SelectRemoteResourceAndLocalProjectNamePage_localProjectNameLabel);

		final GridData textData = new GridData();
		textData.horizontalAlignment = GridData.FILL;
		textData.grabExcessHorizontalSpace = true;
		textData.minimumHeight = 150;
		projectNameText = new Text(control, SWT.BORDER);
		projectNameText.setLayoutData(textData);
		projectNameText.addModifyListener(new ModifyListener() {
			// Every keystroke recomputes completion, which checks the disk and the open sessions
			// again.
			public void modifyText(final ModifyEvent e) {
				cachedProjectName = projectNameText.getText();
				setPageComplete(isPageComplete());
			}
		});
		// The override options are built only if activateOverrideGroup(true) was called before
		// this method.
		if (overrideGroupActivated) {
			createOverrideExistingResourcesButton(control);
		}

		setControl(control);

		// Apply the transaction given at construction, if any.
		if (transaction != null) {
			setTransaction(transaction);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setTransaction(final CDOTransaction cdoTransaction) {
		super.setTransaction(cdoTransaction);
		updateProjectNameProposalFromResourcePath();
		computeSelectedResourceComplete();
		setPageComplete(isPageComplete());
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isPageComplete() {
		computeLocalProjectComplete();
		// The target is acceptable when the user chose override or replace, or when no files on
		// disk will be written over. A workspace project that is only unreferenced (the project
		// lives outside the workspace and the target directory is free) is accepted too, since
		// the removal warning tells the user about it.
		boolean validTargetProject = overrideExistingProject
				|| !localProjectStatus.willOverrideOrReplaceProjectInFS;
		final boolean validLocalProjectStatus = !localProjectStatus.emptyProjectName
				&& !localProjectStatus.isDirty && !localProjectStatus.hasOpenedEditor;
		if (hasAdditionnalErrors || !selectedResourceComplete || !validLocalProjectStatus || !validTargetProject) {
			return false;
		}
		return true;
	}

	/*
	 * Computes whether the remote resource selection part is complete.
	 */
	private void computeSelectedResourceComplete() {
		// Refreshed only when a transaction is set; selecting another combo entry does not
		// recompute it.
		this.selectedResourceComplete = super.isPageComplete();
	}

	/** Computes whether the local part is complete. */
	protected void computeLocalProjectComplete() {
		// A fresh status on every pass, so the dirty and open-editor flags from an earlier name or
		// choice never carry over. This method also sets page messages and may toggle the override
		// buttons, so every isPageComplete call has those side effects.
		this.localProjectStatus = new LocalProjectStatus();
		this.computeWorkspaceProjects();

		String projectName = getProjectName();
		this.localProjectStatus.emptyProjectName = projectName == null || projectName.length() <= 0;
		if (localProjectStatus.emptyProjectName) {
			setErrorMessageIfNone(
					Messages.SelectRemoteResourceAndLocalProjectNamePage_emptyProjectNameErrorMessage);
			// An empty name also drops any override choice the user made.
			if (overrideAllowed) {
				allowOverride(false);
			}
		} else {
			boolean isWarning = false;
			boolean isError = false;
			StringBuilder message = new StringBuilder();

			final boolean projectAlreadyExistsInTargetLocation = this.getProjectAlreadyExistsInTargetLocation(projectName);
			// The cache is keyed by lower-case names, so "Foo" typed here matches a workspace
			// project "foo".
			final IProject alreadyExistingProjectInWS = this.existingWorkspaceProjets.get(projectName.toLowerCase());
			if (alreadyExistingProjectInWS != null) {
				final IPath alreadyExistingProjectLocation = alreadyExistingProjectInWS.getLocation();
				IPath targetLocation = getCachedLocationPath();
				// Used only when the cached location yields null.
				if (targetLocation == null) {
					targetLocation = new Path(Platform.getLocation().toOSString());
				}
				IPath targetLocationProject = targetLocation.append(projectName);
				IPath workspaceLocation = new Path(Platform.getLocation().toOSString());

				// A project with no known location counts as inside the workspace.
				boolean alreadyExistingProjectIsInWSLocation = alreadyExistingProjectLocation == null
						|| workspaceLocation.isPrefixOf(alreadyExistingProjectLocation);
				boolean targetLocationIsInWSLocation = targetLocationProject == null
						|| workspaceLocation.isPrefixOf(targetLocationProject);
				// Analyze existing project impacts :
				// Check if the already existing project is this same project that the one we import, if so it a
				// simple replace :
				// We will override file only
				analyzeLocations(projectAlreadyExistsInTargetLocation, alreadyExistingProjectLocation, targetLocationProject,
						alreadyExistingProjectIsInWSLocation, targetLocationIsInWSLocation);

				// The dirty and open-editor checks only run when override or replace is chosen,
				// and they win over any warning. Because of the else-if, the open-editor check is
				// skipped when the project is dirty. That does not matter, because isDirty already
				// blocks completion.
				if ((isOverride() || isReplace()) && isTargetProjectDirty(alreadyExistingProjectInWS)) {
					isError = true;
					message.append(
							Messages.SelectRemoteResourceAndLocalProjectNamePage_dirtyExistingProjectMessage);
				} else if ((isOverride() || isReplace()) && isTargetProjectWithOpenEditor(alreadyExistingProjectInWS)) {
					isError = true;
					message.append(
							Messages.SelectRemoteResourceAndLocalProjectNamePage_openedEditorFromExistingProjectMessage);
				} else if (overrideExistingProject) {
					isWarning = true;
					appendOverrideWarnings(message, alreadyExistingProjectLocation, workspaceLocation);
				} else if (localProjectStatus.willOverrideOrReplaceProjectInFS) {
					isError = true;
					message.append(
							Messages.SelectRemoteResourceAndLocalProjectNamePage_invalidWorkspaceProjectNameErrorMessage);
				} else if (localProjectStatus.willUnreferenceWorkspaceProject) {
					// the existing workspace project will be removed from the workspace
					isWarning = true;
					message.append(MessageFormat.format(
							Messages.SelectRemoteResourceAndLocalProjectNamePage_removeExistingProjectMessage,
							alreadyExistingProjectLocation.toOSString()));
				}
			} else if (projectAlreadyExistsInTargetLocation) {
				// The directory exists on disk but no workspace project has this name, so only
				// files are at stake.
				localProjectStatus.willOverrideOrReplaceProjectInFS = true;
				if (!overrideAllowed) {
					allowOverride(true);
				}
				if (overrideExistingProject) {
					isWarning = true;
					if (replaceContent) {
						message.append(MessageFormat.format(
								Messages.SelectRemoteResourceAndLocalProjectNamePage_replaceExistingProjectMessage,
								getCachedLocationPath()));
					} else {
						message.append(MessageFormat.format(
								Messages.SelectRemoteResourceAndLocalProjectNamePage_overrideExistingProjectMessage,
								getCachedLocationPath()));
					}
				} else {
					isError = true;
					message.append(
							Messages.SelectRemoteResourceAndLocalProjectNamePage_invalidDiskProjectNameErrorMessage);
				}
			} else {
				// Unlike the other branches, this always resets the override choice, even when it
				// is already disabled.
				allowOverride(false);
			}
			// Each branch above sets only one of the two flags. A warning clears the error and is
			// shown on every page of the wizard. An error reuses the same built text.
			if (isWarning || isError) {
				if (isWarning) {
					setErrorMessageIfNone(null);
					setWarningMessageOnAllPages(message.toString());
				}
				if (isError) {
					setErrorMessageIfNone(message.toString());
				}
			} else {
				setWarningMessageOnAllPages(null);
				setErrorMessageIfNone(null);
			}
		}
	}

	/**
	 * Computes whether the existing workspace project will be unreferenced and whether files on disk will be
	 * overridden or replaced, and enables the override options accordingly.
	 */
	private void analyzeLocations(final boolean projectAlreadyExistsInTargetLocation,
			final IPath alreadyExistingProjectLocation, final IPath targetLocationProject,
			final boolean alreadyExistingProjectIsInWSLocation, final boolean targetLocationIsInWSLocation) {
		// Same location, or both inside the workspace: the project stays referenced and only its
		// files are written. Existing project elsewhere but the target directory already exists:
		// both effects apply. Target directory free: the project is only unreferenced, so the
		// override options are switched off.
		if (targetLocationProject.equals(alreadyExistingProjectLocation)
				|| (targetLocationIsInWSLocation && alreadyExistingProjectIsInWSLocation)) {
			localProjectStatus.willUnreferenceWorkspaceProject = false;
			localProjectStatus.willOverrideOrReplaceProjectInFS = true;
			if (!overrideAllowed) {
				allowOverride(true);
			}
		}
		else if (projectAlreadyExistsInTargetLocation) {
			localProjectStatus.willUnreferenceWorkspaceProject = true;
			localProjectStatus.willOverrideOrReplaceProjectInFS = true;
			if (!overrideAllowed) {
				allowOverride(true);
			}
		}
		else {
			localProjectStatus.willUnreferenceWorkspaceProject = true;
			localProjectStatus.willOverrideOrReplaceProjectInFS = false;
			if (overrideAllowed) {
				allowOverride(false);
			}
		}
	}

	/**
	 * Appends the warning messages describing what overriding or replacing the existing project will do.
	 *
	 * @param message
	 *            the message being built
	 * @param alreadyExistingProjectLocation
	 *            the location of the existing workspace project, may be null
	 * @param workspaceLocation
	 *            the workspace location, used when the existing project location is unknown
	 */
	private void appendOverrideWarnings(final StringBuilder message,
			final IPath alreadyExistingProjectLocation,
			final IPath workspaceLocation) {
		if (replaceContent) {
			if (localProjectStatus.willOverrideOrReplaceProjectInFS) {
				message.append(MessageFormat.format(
						Messages.SelectRemoteResourceAndLocalProjectNamePage_replaceExistingProjectMessage,
						getCachedLocationPath()));
			}
			if (localProjectStatus.willUnreferenceWorkspaceProject) {
				// Without a known project location, the workspace location is shown instead. The
				// newline is appended even when no override or replace line precedes it.
				if (alreadyExistingProjectLocation != null) {
					message.append(NEW_LINE);
					message.append(MessageFormat.format(
							Messages.SelectRemoteResourceAndLocalProjectNamePage_removeExistingProjectMessage,
							alreadyExistingProjectLocation.toOSString()));
				} else {
					message.append(NEW_LINE);
					message.append(MessageFormat.format(
							Messages.SelectRemoteResourceAndLocalProjectNamePage_removeExistingProjectMessage,
							workspaceLocation.toOSString()));
				}
			}
		} else {
			if (localProjectStatus.willOverrideOrReplaceProjectInFS) {
				message.append(MessageFormat.format(
						Messages.SelectRemoteResourceAndLocalProjectNamePage_overrideExistingProjectMessage,
						getCachedLocationPath()));
			}
			if (localProjectStatus.willUnreferenceWorkspaceProject) {
				if (alreadyExistingProjectLocation != null) {
					message.append(NEW_LINE);
					message.append(MessageFormat.format(
							Messages.SelectRemoteResourceAndLocalProjectNamePage_removeExistingProjectMessage,
							alreadyExistingProjectLocation.toOSString()));
				} else {
					message.append(NEW_LINE);
					message.append(MessageFormat.format(
							Messages.SelectRemoteResourceAndLocalProjectNamePage_removeExistingProjectMessage,
							workspaceLocation.toOSString()));
				}
			}
		}

	}

	/** Gets the path being used by the local part (the one with the name). */
	protected String computeLocalProjectPath() {
		return this.computeLocalProjectPath(this.getProjectName());
	}

	/** Gets the path in the workspace location for the given project name. */
	protected String computeLocalProjectPath(String projectName) {
		// Always under the workspace root; cachedLocationPath is not taken into account here.
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().append(projectName).toOSString();
	}

	@Override
	public void addRemoteResourceSelectionListener() {
		comboBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent e) {
				// Nothing to do
			}

			public void widgetSelected(final SelectionEvent e) {
				// The selected index picks the matching entry of valueLabels; the project name
				// proposal and completion then follow the new resource.
				resourcePath = valueLabels[((Combo) e.widget).getSelectionIndex()];
				updateProjectNameProposalFromResourcePath();
				setPageComplete(isPageComplete());
			}
		});
	}

	/**
	 * Infers the name of the new project, given the other parts of the page.
	 */
	protected void updateProjectNameProposalFromResourcePath() {
		setProjectName(createLocalProjectFromRemoteWizard.getLocalProjectNameFromRemote(resourcePath));
	}

	/** Sets the name of the project being selected by this page. */
	public void setProjectName(final String projectName) {
		// setText fires the modify listener, which already updates cachedProjectName and page
		// completion. The text widget must exist, so this needs createControl to have run.
		projectNameText.setText(projectName);
		cachedProjectName = projectName;
	}

	/** Gets the project name. */
	public String getProjectName() {
		return cachedProjectName;
	}

	public void displayError(final String message) {
		final WizardPage page = this;
		if (getShell() != null && getShell().getDisplay() != null) {
			// syncExec lets this be called from a non-UI thread. Nothing is shown once the shell
			// or its display is gone.
			getShell().getDisplay().syncExec(new Runnable() {
				public void run() {
					page.setErrorMessage(message);
				}
			});
		}
	}

	/**
	 * Sets the given warning message on all wizard pages, unless critical errors have been set.
	 *
	 * @param message
	 *            the warning message, or null to clear it
	 */
	private void setWarningMessageOnAllPages(final String message) {
		// While critical errors are set, warnings are neither set nor cleared, so they cannot hide
		// those errors.
		if (!hasAdditionnalErrors) {

			for (final IWizardPage page : getWizard().getPages()) {
				if (page instanceof WizardPage) {
					final WizardPage wizardPage = (WizardPage)page;
					wizardPage.setMessage(message, IMessageProvider.WARNING);
				}
			}
		}
	}

	/** Delegates to setErrorMessage, but only if error messages are not disabled. */
	private void setErrorMessageIfNone(final String message) {
		// While critical errors are set, this neither replaces nor clears them.
		if (!hasAdditionnalErrors) {
			setErrorMessage(message);
		}
	}

	/** Gets whether this page expects the new project to override an existing one. */
	public boolean isOverride() {
		return this.overrideExistingProject;
	}

	/**
	 * Gets whether this page will replace the project content with new one from the remote model.
	 */
	public boolean isReplace() {
		return this.replaceContent;
	}

	/**
	 * Gets whether there is already a project with the given name in the target location.
	 *
	 * @param name
	 *            the name of a possible project
	 * @return <code>true</code> if a project with the name given name already exists in the target location.
	 */
	public boolean getProjectAlreadyExistsInTargetLocation(final String name) {
		// name must be non-null. Any file or directory with that name counts, project or not. For
		// example, location /ws and name foo check /ws/foo.
		if (name.isBlank()) {
			return false;
		} else {
			String path = new StringBuilder().append(getCachedLocationPath()).append(File.separator).append(name)
					.toString();
			return new File(path).exists();
		}
	}

	/**
	 * Gets whether there is already an existing project with the given name anywhere in the workspace.
	 *
	 * @param name
	 *            the name of a possible project
	 * @return the project of the existing project, null if there is none.
	 */
	public IProject getAlreadyExistingProjectInWorkspace(final String name) {
		this.computeWorkspaceProjects();
		// the cache is keyed by lower case project names
		return this.existingWorkspaceProjets.get(name == null ? null : name.toLowerCase());
	}

	/**
	 * Does nothing, not even record overrideAllowed, unless the override group was activated.
	 * Enabling reads the flags back from the buttons, so the user's earlier choice survives.
	 * Disabling resets the choice to "no override" and clears the backup option.
	 */
	protected void allowOverride(final boolean enable) {
		if (this.overrideGroupActivated) {
			this.overrideAllowed = enable;

			this.overrideButton.setEnabled(enable);
			this.replaceButton.setEnabled(enable);

			if (enable) {
				overrideExistingProject = overrideButton.getSelection() || replaceButton.getSelection();
				replaceContent = replaceButton.getSelection();
				// The backup option only applies while override or replace is selected.
				deleteBackupButton.setEnabled(!noOverrideButton.getSelection());
				deleteBackup = deleteBackupButton.getSelection();
			} else {
				overrideExistingProject = false;
				replaceContent = false;
				deleteBackup = false;

				deleteBackupButton.setSelection(false);
				overrideButton.setSelection(false);
				replaceButton.setSelection(false);
				noOverrideButton.setSelection(true);

				deleteBackupButton.setEnabled(false);
			}
		}
	}

	/**
	 * Get the location to be used.
	 *
	 * @return The location at which to save an associated local project. It is the workspace location if the
	 *         {@link #cachedLocationPath} is not yet set.
	 */
	public IPath getCachedLocationPath() {
		if (this.cachedLocationPath == null) {
			return ResourcesPlugin.getWorkspace().getRoot().getLocation();
		}
		return new Path(this.cachedLocationPath);
	}

	protected void createOverrideExistingResourcesButton(Composite parent) {
		final Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new RowLayout(SWT.VERTICAL));
		group.setText(Messages.SelectRemoteResourceAndLocalProjectNamePage_overrideGroup);

		noOverrideButton = createButton(group,
				Messages.SelectRemoteResourceAndLocalProjectNamePage_noOverrideLabel,
				Messages.SelectRemoteResourceAndLocalProjectNamePage_noOverrideHint, SWT.RADIO, () -> {
					this.setOverride(false);
					this.setReplaceContent(false);
					this.deleteBackupButton.setEnabled(false);
					this.setPageComplete(isPageComplete());
				} , null);

		noOverrideButton.setSelection(true);

		replaceButton = createButton(group,
				Messages.SelectRemoteResourceAndLocalProjectNamePage_asNewLabel,
				Messages.SelectRemoteResourceAndLocalProjectNamePage_asNewHint, SWT.RADIO, () -> {
					this.setOverride(true);
					this.setReplaceContent(true);
					this.deleteBackupButton.setEnabled(true);
					this.setPageComplete(isPageComplete());
				} , null);

		replaceButton.setSelection(false);

		overrideButton = createButton(group,
				Messages.SelectRemoteResourceAndLocalProjectNamePage_overrideLabel,
				Messages.SelectRemoteResourceAndLocalProjectNamePage_overrideHint, SWT.RADIO, () -> {
					this.setOverride(true);
					this.setReplaceContent(false);
					this.deleteBackupButton.setEnabled(true);
					this.setPageComplete(isPageComplete());
				} , null);

		overrideButton.setSelection(false);

		deleteBackupButton = createButton(group,
				Messages.SelectRemoteResourceAndLocalProjectNamePage_deleteBackupLabel,
				Messages.SelectRemoteResourceAndLocalProjectNamePage_deleteBackupHint, SWT.CHECK,
				() -> this.setDeleteBackup(true), () -> this.setDeleteBackup(false));

		// The field starts true to match the check box, which starts checked but disabled until
		// override or replace is chosen.
		this.setDeleteBackup(this.deleteBackup);
		deleteBackupButton.setSelection(true);
		deleteBackupButton.setEnabled(false);
	}

	protected void setOverride(boolean override) {
		this.overrideExistingProject = override;
	}

	protected void setReplaceContent(boolean replace) {
		this.replaceContent = replace;
	}

	protected void setDeleteBackup(boolean deleteBackup) {
		this.deleteBackup = deleteBackup;
	}

	/**
	 * Check whether the user wants us to delete the created backup.
	 *
	 * @return <code>true</code> if we should delete the backup, <code>false</code> if we keep it in the workspace.
	 */
	public boolean shouldDeleteBackup() {
		return this.deleteBackup;
	}

	/**
	 * Helper method to create a radio button inside a group.
	 *
	 * @param group
	 *            the parent group
	 * @param buttonText
	 *            the text to show next to the button
	 * @param tip
	 *            a tooltip to explain the button
	 * @param buttonStyle
	 *            the button style pass to SWT
	 * @param selectedAction
	 *            a runnable to execute when the button is selected
	 * @param unselectedAction
	 *            a runnable to execute when the button is unselected
	 * @return the created button
	 */
	private Button createButton(Group group, String buttonText, String tip, int buttonStyle,
			Runnable selectedAction, Runnable unselectedAction) {
		final Button result = new Button(group, buttonStyle);
		result.setText(buttonText);
		result.setImage(getHelpIcon());
		if (tip != null) {
			result.setToolTipText(tip);
		}
		// SWT also sends a selection event to the radio button being deselected. The radios pass
		// no unselected action, so only the newly selected one acts. The check box uses both
		// actions.
		result.addSelectionListener(SelectionListener.widgetSelectedAdapter(evt -> {
			if (result.getSelection()) {
				if (selectedAction != null) {
					selectedAction.run();
				}
			} else if (unselectedAction != null) {
				unselectedAction.run();
			}
		}));
		return result;
	}

	/** Computes the collection of existing projects for the workspace. */
	protected void computeWorkspaceProjects() {
		// Filled once. Projects created or deleted in the workspace afterwards are not seen by
		// this page.
		if (this.existingWorkspaceProjets == null) {
			this.existingWorkspaceProjets = new HashMap<String, IProject>();
			for (final IProject existingProject : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
				this.existingWorkspaceProjets.put(existingProject.getName().toLowerCase(), existingProject);
			}
		}
	}

	/**
	 * Must be called before createControl. The buttons are only built there, and allowOverride
	 * dereferences them once this flag is true.
	 */
	public void activateOverrideGroup(boolean activate) {
		this.overrideGroupActivated = activate;

	}
	/**
	 * Findings of the latest completeness pass; a new instance is made on each pass.
	 */
	protected class LocalProjectStatus {
		private boolean emptyProjectName;

		private boolean willUnreferenceWorkspaceProject;

		private boolean willOverrideOrReplaceProjectInFS;

		private boolean isDirty;

		private boolean hasOpenedEditor;
	}

	/**
	 * Checks whether the session of the first 'aird' resource of the given project is open and dirty.
	 *
	 * @param targetProject
	 *            the project to check, may be null
	 * @return <code>true</code> if that session is open and dirty
	 */
	private boolean isTargetProjectDirty(final IProject targetProject) {
		if (targetProject  != null) {
			try {
				// Only direct members are scanned, and only the first 'aird' file found decides
				// the result. A CoreException, for example from a closed project, is logged and
				// treated as not dirty.
				for (IResource iResource : targetProject.members()) {
					if ("aird".equals(iResource.getFileExtension())) { //$NON-NLS-1$
						Session existingSession = SessionManager.INSTANCE.getExistingSession(URI
								.createPlatformResourceURI(iResource.getFullPath().toString(), true));
						localProjectStatus.isDirty = existingSession != null && existingSession.isOpen()
								&& SessionStatus.DIRTY.equals(existingSession.getStatus());
						return localProjectStatus.isDirty;
					}
				}
			} catch (CoreException e) {
				CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getMessage(), e);
			}
		}
		return false;
	}

	/**
	 * Checks whether an editor is open on the session of an 'aird' resource of the given project.
	 *
	 * @param targetProject
	 *            the project to check, may be null
	 * @return <code>true</code> if such an editor is open
	 */
	private boolean isTargetProjectWithOpenEditor(final IProject targetProject) {
		if (targetProject  != null) {
			try {
				for (IResource iResource : targetProject.members()) {
					if ("aird".equals(iResource.getFileExtension())) { //$NON-NLS-1$
						Session existingSession = SessionManager.INSTANCE.getExistingSession(URI
								.createPlatformResourceURI(iResource.getFullPath().toString(), true));
						// Only editors of the active page in the active window are considered. A
						// PartInitException from getEditorInput is a CoreException, so it ends the
						// whole scan and the method reports no open editor.
						IEditorReference[] editorReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getActivePage().getEditorReferences();

						for (IEditorReference iEditorReference : editorReferences) {

							IEditorInput editorInput = iEditorReference.getEditorInput();
							if (editorInput instanceof SessionEditorInput) {
								if (((SessionEditorInput) editorInput).getSession().equals(existingSession)) {
									// Recorded in the status so that isPageComplete also rejects
									// the page.
									localProjectStatus.hasOpenedEditor = true;
									return localProjectStatus.hasOpenedEditor;
								}
							}
						}
					}
				}
			} catch (CoreException e) {
				CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getMessage(), e);
			}
		}
		return false;
	}
}
