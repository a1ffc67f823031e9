package fr.brarivan.dsl.viewpoint.collab.ui.internal.preferences;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.commit.description.CommitDescriptionProvider;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.util.List;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.sirius.ui.tools.internal.preference.BooleanFieldEditorWithHelp;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A preference page for CDO/Sirius collaboration preferences.
 * 
 */
public class CDOSiriusPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private BooleanFieldEditor prefCommitOnSave;

	private BooleanFieldEditor prefDescriptionOnCommit;

	private BooleanFieldEditor prefReleaseExplicitLockOnCommit;

	private BooleanFieldEditorWithHelp prefComputeCommitDescription;

	private RadioGroupFieldEditor prefPreferredParticipant;

	private BooleanFieldEditorWithHelp prefAutoUsePrefilledCommitDesc;

	private Composite prefAutoUsePrefilledCommitDescParent;

	private Composite prefDescriptionOnCommitParent;

	private Composite prefPreferredParticipantParent;

	private Composite prefComputeCommitDescriptionParent;

	private BooleanFieldEditor displayPermissionDecorator;

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	protected void createFieldEditors() {
		// The store is set before any editor is added, so every field editor loads and stores its
		// value in this plug-in's preference store.
		setPreferenceStore(CDOSiriusUIActivator.getDefault().getPreferenceStore());

		Composite parent = getFieldEditorParent();
		// Only install a one-column grid when the parent has no layout yet, so that each group and
		// editor composite gets its own row.
		if (parent.getLayout() == null) {
			// to make group are correctly displayed, we must do that
			GridLayout gridLayout = new GridLayout(1, false);
			parent.setLayout(gridLayout);
		}

		Group registeredRepositoriesGroup = createGroup(
				parent,
				Messages.CDOSiriusPreferencePage_repositoryGroupLabel,
				Messages.CDOSiriusPreferencePage_repositoryGroupTooltip);
		addField(new RepositoryTableEditor(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_ALIAS.name(),
				Messages.CDOSiriusPreferencePage_repositoryTableLabel, registeredRepositoriesGroup));

		// The commit-on-save editor exists only when both durable locking and save/commit
		// decorrelation are enabled; otherwise prefCommitOnSave stays null.
		if (CDOSiriusActivator.getDefault().getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING)
				&& CDOSiriusActivator.getDefault().getBooleanCollabPreference(
						CDOSiriusPreferenceKeys.PREF_ENABLE_SAVE_AND_COMMIT_DECORELATION)) {
			// Disable this preference if Durable locking is not enabled or the
			// decorelation between save and commit is not enabled
			this.prefCommitOnSave = new BooleanFieldEditorWithHelp(
					CDOSiriusPreferenceKeys.PREF_BY_DEFAULT_COMMIT_ON_SAVE.name(),
					Messages.CDOSiriusPreferencePage_commitOnSaveLabel,
					Messages.CDOSiriusPreferencePage_commitOnSaveHelp, new Composite(parent, SWT.NONE));
			addField(this.prefCommitOnSave);
		}

		// Each interdependent editor gets its own parent composite, because getDescriptionControl
		// and setEnabled need the same parent that the editor was built in.
		this.prefDescriptionOnCommitParent = new Composite(parent, SWT.NONE);
		this.prefDescriptionOnCommit = new BooleanFieldEditorWithHelp(
				CDOSiriusPreferenceKeys.PREF_ENABLE_DESCRIPTION_ON_COMMIT.name(),
				Messages.CDOSiriusPreferencePage_requireDescriptionForCommitLabel,
				Messages.CDOSiriusPreferencePage_requireDescriptionForCommitHelp, this.prefDescriptionOnCommitParent);
		addField(this.prefDescriptionOnCommit);

		this.prefComputeCommitDescriptionParent = new Composite(parent, SWT.NONE);
		this.prefComputeCommitDescription = new BooleanFieldEditorWithHelp(
				CDOSiriusPreferenceKeys.PREF_COMPUTE_COMMIT_DESCRITION.name(),
				Messages.CDOSiriusPreferencePage_preFillCommitDescriptionLabel,
				Messages.CDOSiriusPreferencePage_preFillCommitDescriptionHelp,
				this.prefComputeCommitDescriptionParent);
		addField(this.prefComputeCommitDescription);

		// There will always be at least one available participant: the default
		List<CommitDescriptionProvider.ParticipantDescriptor> participantDescriptors = CDOSiriusActivator.getDefault()
				.getCommitDescriptionProvider().getParticipantDescriptors();
		// Row 0 is the default entry and each participant is shifted down by one; with 2
		// participants the array has 3 rows, for indexes 0, 1 and 2.
		String[][] descriptors = new String[participantDescriptors.size() + 1][2];
		// Add the default description provider
		descriptors[0][0] = Messages.CDOSiriusPreferencePage_defaultCommitDescriptionParticipantLabel;
		// An empty id is the value stored when the default entry is chosen.
		descriptors[0][1] = ""; //$NON-NLS-1$
		for (int i = 0; i < participantDescriptors.size(); i++) {
			CommitDescriptionProvider.ParticipantDescriptor participant = participantDescriptors.get(i);
			descriptors[i + 1][0] = participant.getLabel();
			descriptors[i + 1][1] = participant.getId();
		}
		this.prefPreferredParticipantParent = new Composite(parent, SWT.NONE);
		this.prefPreferredParticipant = new RadioGroupFieldEditor(
				CDOSiriusPreferenceKeys.PREF_PREFERRED_DESC_PARTICIPANT.name(),
				Messages.CDOSiriusPreferencePage_commitDescriptionProvidersGroupLabel, 1, descriptors,
				this.prefPreferredParticipantParent, true);
		addField(this.prefPreferredParticipant);

		this.prefAutoUsePrefilledCommitDescParent = new Composite(parent, SWT.NONE);
		this.prefAutoUsePrefilledCommitDesc = new BooleanFieldEditorWithHelp(
				CDOSiriusPreferenceKeys.PREF_AUTO_USE_PRE_FILLED_COMMIT_DESC.name(),
				Messages.CDOSiriusPreferencePage_autoUsePreFilledCommitDescriptionLabel,
				Messages.CDOSiriusPreferencePage_autoUsePreFilledCommitDescriptionHelp,
				this.prefAutoUsePrefilledCommitDescParent);
		addField(this.prefAutoUsePrefilledCommitDesc);

		// The listeners can only be attached after all three checkbox editors exist, since each
		// one casts and touches the other editors' buttons.
		setUpPreferencesInterdependencyBehaviors();

		prefReleaseExplicitLockOnCommit = new BooleanFieldEditorWithHelp(
				CDOSiriusPreferenceKeys.PREF_RELEASE_EXPLICIT_LOCK_ON_COMMIT.name(),
				Messages.CDOSiriusPreferencePage_releaseExplicitLocksAfterCommitLabel,
				Messages.CDOSiriusPreferencePage_releaseExplicitLocksAfterCommitHelp, new Composite(parent,
						SWT.NONE));
		addField(prefReleaseExplicitLockOnCommit);

		addWritePermissionDecoratorField(new Composite(parent, SWT.NONE));

		// This call sets the page control to the value it already has.
		setControl(getControl());
	}

	/**
	 * Some preferences behaviors are interdependent on each other. We need to provide some listener to update the
	 * enablement state of some fields based on the choices of some other fields.
	 */
	public void setUpPreferencesInterdependencyBehaviors() {
		// When the preference "Auto-use commit description" is selected we need to automatically un-select the
		// mandatory commit description preference
		((Button) this.prefAutoUsePrefilledCommitDesc.getDescriptionControl(this.prefAutoUsePrefilledCommitDescParent))
				.addSelectionListener(new SelectionListener() {

					// setSelection on the other button fires no selection event, so that editor's
					// listener does not run; updatePreferenceWidgets is called directly instead.
					public void widgetSelected(SelectionEvent e) {
						// getBooleanValue reads the checkbox state, which already reflects this
						// click.
						if (prefAutoUsePrefilledCommitDesc.getBooleanValue()) {
							// If, once updated, auto-use is selected
							// we have to make sure that "Mandatory commit
							// description" is not selected
							((Button) prefDescriptionOnCommit
									.getDescriptionControl(prefDescriptionOnCommitParent)).setSelection(false);
						}
						updatePreferenceWidgets();
					}

					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
		// When the preference "Mandatory commit description" is selected we need to automatically un-select the
		// automatic commit description assignation preference
		((Button) this.prefDescriptionOnCommit.getDescriptionControl(this.prefDescriptionOnCommitParent))
				.addSelectionListener(new SelectionListener() {

					public void widgetSelected(SelectionEvent e) {
						// This is the reverse of the rule above: requiring a description and
						// auto-using the pre-filled one are mutually exclusive.
						if (prefDescriptionOnCommit.getBooleanValue()) {
							// If, once updated, requiring a description at
							// commit is true
							// we have to make sure that
							// "Auto-use pre-filled commit description" is
							// deactivated.
							((Button) prefAutoUsePrefilledCommitDesc
									.getDescriptionControl(prefAutoUsePrefilledCommitDescParent)).setSelection(false);
						}
						updatePreferenceWidgets();
					}

					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
		// When the preference "Compute commit description" is deselected we
		// need to automatically un-select the automatic commit description
		// assignation preference
		((Button) this.prefComputeCommitDescription.getDescriptionControl(this.prefComputeCommitDescriptionParent))
				.addSelectionListener(new SelectionListener() {

					public void widgetSelected(SelectionEvent e) {
						// Auto-use makes no sense without a computed description, so it is cleared
						// whenever computing is switched off.
						if (!prefComputeCommitDescription.getBooleanValue()) {
							// If, once updated, computing result of commit
							// descriptions is false we have to make sure that
							// "Auto-use pre-filled commit description" is
							// deactivated.
							((Button) prefAutoUsePrefilledCommitDesc
									.getDescriptionControl(prefAutoUsePrefilledCommitDescParent)).setSelection(false);
						}
						updatePreferenceWidgets();
					}

					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
	}

	private void addWritePermissionDecoratorField(Composite parent) {
		displayPermissionDecorator = new BooleanFieldEditor(
				CDOSiriusPreferenceKeys.PREF_DISPLAY_WRITE_PERMISSION_DECORATOR.name(),
				Messages.CDOSiriusPreferencePage_displayWritePermissionDecoratorLabel, parent);
		addField(displayPermissionDecorator);
	}

	/**
	 * This recomputes enablement from the current checkbox states and is called after every change
	 * and once on load.
	 */
	private void updatePreferenceWidgets() {
		// Activate/deactivate the "Mandatory commit description", and
		// "Auto-use pre-filled commit description" based on the values of the
		// "Compute commit description for user review" preference
		boolean usePrefill = this.prefComputeCommitDescription.getBooleanValue();
		boolean reqDescOnCommit = this.prefDescriptionOnCommit.getBooleanValue();
		boolean autoUsePrefill = this.prefAutoUsePrefilledCommitDesc.getBooleanValue();
		// Auto-use can be enabled only when computing is on and a description is not required; for
		// example compute=true and required=true leaves it disabled.
		this.prefAutoUsePrefilledCommitDesc.setEnabled(usePrefill && !reqDescOnCommit,
		// Hence the preferences are interdependent
				this.prefAutoUsePrefilledCommitDescParent);
		// Requiring a description is blocked while auto-use is checked, even if auto-use is
		// currently disabled.
		this.prefDescriptionOnCommit.setEnabled(!autoUsePrefill, this.prefDescriptionOnCommitParent);
		// Choosing a participant matters only when descriptions are computed.
		this.prefPreferredParticipant.setEnabled(usePrefill, this.prefPreferredParticipantParent);
	}

	@Override
	protected void initialize() {
		super.initialize();
		// This runs after the editors have loaded the stored values, so the enabled states match
		// what is persisted when the page opens.
		updatePreferenceWidgets();
	}

	private Group createGroup(Composite parent, String text, String tooltip) {
		Group group = new Group(parent, SWT.NONE);
		// The group uses two columns, so a field editor's label and its control sit side by side.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		gridLayout.horizontalSpacing = 10;
		group.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 1;
		group.setLayoutData(gridData);

		if (text != null) {
			group.setText(text);
		}
		if (tooltip != null) {
			group.setToolTipText(tooltip);
		}

		return group;
	}

	public void init(IWorkbench workbench) {
		// This calls the superclass initialize, not the override above, so the enablement refresh
		// does not run from here.
		super.initialize();
	}
}
