package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.ConnectionType;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.dialog.DialogAliasInput;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.preferences.RepositoryProperties;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.preferences.RepositoryURLUtil;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.emf.cdo.common.util.CDOException;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.common.tools.api.util.StringUtil;
import org.eclipse.sirius.common.ui.tools.api.util.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class EnterRepositoryLocationWizardPage extends WizardPage {

	private static final String DIALOG_SETTINGS_LAST_SELECTION = "lastSelection";

	private static final String COLON = ":";

	private static final String DIALOG_SETTINGS_ID = "EnterRepositoryLocationWizardPage";

	/**
	 * Alias used to retrieve the repository which has been marked as default in the preferences page.
	 */
	private final String defaultAlias = CDOSiriusActivator.getDefault().getCollabPreference(
			CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_ALIAS);

	/**
	 * The location of the repository server.
	 */
	private String repositoryLocation = "localhost";

	/**
	 * The name of the repository selected.
	 */
	private String repositoryName = "repo1";

	/**
	 * The Number Port of the repository server.
	 */
	private String repositoryPort = "2036";

	/**
	 * The connection type of the repository server.
	 */
	private ConnectionType connectionType = ConnectionType.TCP;

	/**
	 * If this is false then the location/repository/name information is as of yet untested.
	 */
	private boolean isValidRepositoryLocation;

	/**
	 * The label which should display the status of the attempted connection.
	 */
	private Label connectionStatusLabel;

	/**
	 * The transaction in use for this session.
	 */
	private CDOTransaction transaction;

	/**
	 * The label which should display the status icon of the attempted connection.
	 */
	private Label connectionStatusIcon;

	/**
	 * The main composite of this page.
	 */
	protected Composite control;

	/**
	 * The active session whose repository we connect to.
	 */
	private Session viewpointSession;

	/**
	 * If not <code>null</code>, then the repository credentials have been defined elsewhere and we should leave those
	 * untouched.
	 */
	private CDORepositoryManager previousRepositoryManager;

	/**
	 * An error message to display beneath the "isValidRepositoryLocation" icon. Will be <code>null</code> when the test
	 * has not been performed yet, or when the connection test was successful. If the connection test did fail, this
	 * will in most cases contain an exception message or other value. It is possible however that this remains
	 * <code>null</code>.
	 */
	protected String connectionErrorMessage;

	/**
	 * Store the succesfully connected repositories.
	 */
	private RepositoryProperties repositoryProperties;

	/**
	 * Widget for defined repository location.
	 */
	private Text repositoryLocationText;

	/**
	 * Widget for defined repository port.
	 */
	private Text repositoryPortText;

	/**
	 * Widget for defined repository name.
	 */
	private Text repositoryNameText;

	/**
	 * Widget for defined repository connection type.
	 */
	private Combo connectionTypeCombo;

	/**
	 * Widget for defined repositories.
	 */
	private Combo comboRepo;

	/**
	 * Widget for save button.
	 */
	private Button saveRepoButton;

	/**
	 * The information of the seleted repository.
	 */
	private String locationSelectedRepository;

	/**
	 * The information of the seleted repository.
	 */
	private String portSelectedRepository;

	/**
	 * The information of the seleted repository.
	 */
	private String nameSelectedRepository;

	/**
	 * The information of the seleted repository.
	 */
	private ConnectionType connectionSelectedRepository;

	/**
	 * Selection listener that tests the connection to the repository.
	 */
	private final class TestConnectionSelectionAdapter extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			try {
				// Runs in a forked thread without cancel support; the runnable only writes fields,
				// and the labels are updated back on the UI thread after run returns.
				getWizard().getContainer().run(true, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							monitor.beginTask(Messages.TestConnectionSelectionAdapter_testConnectionTaskName, 2);
							isValidRepositoryLocation = testRepositoryConnection();
							monitor.worked(1);
							// A transaction is created only when the connection test succeeded;
							// testRepositoryConnection assigns previousRepositoryManager, so it
							// is non-null whenever the test returned true.
							if (isValidRepositoryLocation && previousRepositoryManager != null) {
								try {
									createTransaction(previousRepositoryManager);
								} catch (RepositoryConnectionException e) {
									// Without a transaction the page is not valid.
									isValidRepositoryLocation = false;
									connectionErrorMessage = e.getMessage();
								}
							}
							monitor.worked(1);
						} finally {
							monitor.done();
						}
					}
				});
			} catch (InvocationTargetException e1) {
				// A failure or interruption of the runnable hides any previous message so the
				// generic error label is shown.
				isValidRepositoryLocation = false;
				connectionErrorMessage = null;
			} catch (InterruptedException e2) {
				isValidRepositoryLocation = false;
				connectionErrorMessage = null;
			}
			// Labels must be refreshed before the completion state so the status matches what
			// setPageComplete reflects.
			updateConnectionLabelsAndIcons();
			setPageComplete(isValidRepositoryLocation);
		}
	}

	/**
	 * Create a new instance.
	 * 
	 * @param pageName
	 *            the unique ID for this wizard page
	 * @param viewpointSession 
	 * 								the session opened on the view 
	 * @param repositoryConfig 
	 * 								a previous repo config to which to connect
	 */
	public EnterRepositoryLocationWizardPage(String pageName, Session viewpointSession, RepositoryConfig repositoryConfig) {
		super(pageName);

		this.viewpointSession = viewpointSession;

		setDescription(Messages.EnterRepositoryLocationWizardPage_description);
		
		// Holds previously saved repositories properties (location, port, name, type)
		repositoryProperties = new RepositoryProperties();
		try {
			if (repositoryConfig != null) {
				// We are creating a new session from an existing repo config
				String[] hostAndPort = repositoryConfig.getHostLocation().split(COLON);
				repositoryLocation = hostAndPort[0];
				// The stored host location is split on ':' into host and port, e.g.
				// "localhost:2036" gives "localhost" and "2036"; a value without a port gives an
				// empty port.
				repositoryPort = hostAndPort.length > 1 ? hostAndPort[1] : ""; //$NON-NLS-1$
				repositoryName = repositoryConfig.getRepositoryName();
				connectionType = repositoryConfig.getConnectionType();
				updateFieldsSelection();
			} else {
				// Is there a repository manager attached to the current session ?
				CDORepositoryManager manager = CDORepositoryManagerRegistry.getRepositoryManager(viewpointSession);
				if (manager != null) {
					// Pre-fill the fields
					previousRepositoryManager = manager;
					// Get repository configuration from the manager
					RepositoryConfig repositoryConfiguration = manager.getRepositoryConfiguration();
					// Store the repository configuration information
					String[] hostAndPort = repositoryConfiguration.getHostLocation().split(COLON);
					repositoryLocation = hostAndPort[0];
					// Same host:port split as for a given config.
					repositoryPort = hostAndPort.length > 1 ? hostAndPort[1] : ""; //$NON-NLS-1$
					repositoryName = repositoryConfiguration.getRepositoryName();
					connectionType = repositoryConfiguration.getConnectionType();
					// Repository has been validated
					isValidRepositoryLocation = true;
					// Create a new transaction and attach it to the manager
					createTransaction(manager);
				}
				// Initialize the current alias
				updateFieldsSelection();
			}
		} catch (RepositoryConnectionException e) {
			// A failed connection leaves the pre-filled field values in place but the page
			// untested and without a transaction.
			transaction = null;
			isValidRepositoryLocation = false;
		}
	}

	/**
	 * Create a new instance.
	 * 
	 * @param pageName
	 *            the unique ID for this wizard page
	 * @param viewpointSession 
	 * 								the session opened on the view 
	 */
	public EnterRepositoryLocationWizardPage(String pageName, Session viewpointSession) {
		this(pageName, viewpointSession, null);
	}

	@Override
	public void dispose() {
		// References are dropped after disposal; the transaction is not closed here, only
		// forgotten.
		super.dispose();
		previousRepositoryManager = null;
		transaction = null;
		viewpointSession = null;
		connectionStatusIcon = null;
		connectionStatusLabel = null;
		control = null;
	}

	public void createControl(Composite parent) {
		control = SWTUtil.createCompositeBothFill(parent, 2, true);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 12;
		layout.makeColumnsEqualWidth = false;
		layout.marginWidth = 20;
		control.setLayout(layout);

		GridData compositeData = new GridData();
		compositeData.verticalAlignment = SWT.FILL;
		compositeData.grabExcessVerticalSpace = true;
		compositeData.horizontalAlignment = SWT.FILL;
		control.setLayoutData(compositeData);

		// Create a combo box listing all connected repositories
		createRepositoryCombo();

		// Create an expandable for the information that doesn't need to be frequently be modified.
		createExpandableConnectionInformation();

		// Create the connection testing control
		createConnectionTestControl();

		setControl(control);

		// If we didn't find the repository manager from the session, then init the dialog settings
		if (transaction == null || previousRepositoryManager == null) {
			// Select back the last used repository
			initDialogSettings();
		}
	}

	/**
	 * Creates a combo box with all the connection types.
	 */
	private void createConnectionTypeControl(Composite container, GridData gridData) {
		Label connectionTypeLabel = new Label(container, SWT.NONE);
		connectionTypeLabel.setText(Messages.EnterRepositoryLocationWizardPage_connectionTypeLabel);

		connectionTypeCombo = new Combo(container, SWT.READ_ONLY);
		for (ConnectionType currentConnectionType : ConnectionType.values()) {
			connectionTypeCombo.add(currentConnectionType.getLiteral());

		}
		// Selecting by enum value assumes the combo items are added in the same order as
		// ConnectionType.values() with values numbered from 0.
		connectionTypeCombo.select(connectionType.getValue());
		connectionTypeCombo.setLayoutData(gridData);
		connectionTypeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setTestConnectionNeeded();
				// The combo is read-only, so its text is always one of the literals added above
				// and ConnectionType.get finds it.
				connectionType = ConnectionType.get(((Combo) e.getSource()).getText());
				informationChanged();
			}
		});

	}

	/**
	 * Creates a combo box with all the repositories.
	 */
	private void createRepositoryCombo() {
		Label repositoriesLabel = new Label(control, SWT.NONE);
		repositoriesLabel.setText(Messages.EnterRepositoryLocationWizardPage_repositoriesListLabel);

		// Load properties file with information on successfully connected repositories
		repositoryProperties.loadProperties();

		comboRepo = new Combo(control, SWT.READ_ONLY);
		comboRepo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = comboRepo.getSelectionIndex();
				if (index >= 0) {
					// Update information in the text fields
					updateConnectionInformation(index);
				}
			}
		});
		// Add the default alias
		comboRepo.add(defaultAlias);
		/*
		 * Put all the repository names from the property file in the combo box.
		 */
		for (Map.Entry<Object, Object> entry : repositoryProperties.getProperties().entrySet()) {
			String alias = (String) entry.getKey();
			comboRepo.add(alias);
		}
		comboRepo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	}

	/**
	 * Update information on fields depending on the selected repository.
	 * 
	 * @param index
	 *            the index of the selected repository
	 */
	private void updateConnectionInformation(int index) {
		// Get repository location in the property file
		String selection = comboRepo.getItem(index);
		RepositoryURLUtil urlUtil;
		// The default alias has no entry in the properties file; its configuration is built from
		// the preferences instead.
		if (selection.equals(defaultAlias)) {
			RepositoryConfig repositoryConfig = CDOConfigUtils.createDefaultRepositoryConfig();
			urlUtil = new RepositoryURLUtil(repositoryConfig);
		} else {
			// Getting the CDO URL.
			String url = repositoryProperties.getProperties().getProperty(selection);
			// Decode the URL and separate information
			urlUtil = new RepositoryURLUtil(url);
		}
		repositoryLocation = urlUtil.getLocation();
		repositoryPort = String.valueOf(urlUtil.getPort());
		repositoryName = urlUtil.getName();
		connectionType = urlUtil.getType();
		// display on text fields the info of the selected repository.
		repositoryLocationText.setText(repositoryLocation);
		repositoryPortText.setText(repositoryPort);
		repositoryNameText.setText(repositoryName);
		connectionTypeCombo.select(connectionType.getValue());
		// Deactivate the saveRepoButton.
		saveRepoButton.setEnabled(false);
		// Records the loaded values as the reference that informationChanged compares edits
		// against.
		updateFieldsSelection();
	}

	/**
	 * Creates the expandable composite containing fields with repository information.
	 */
	private void createExpandableConnectionInformation() {
		ExpandableComposite expandableConnectionInformationComposite = new ExpandableComposite(control, SWT.NULL,
				ExpandableComposite.TWISTIE | ExpandableComposite.COMPACT);
		expandableConnectionInformationComposite
				.setText(Messages.EnterRepositoryLocationWizardPage_expandableConnectionInformationLabel);
		expandableConnectionInformationComposite.setExpanded(false);

		expandableConnectionInformationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));

		expandableConnectionInformationComposite.addExpansionListener(new ExpansionAdapter() {

			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.ui.forms.events.ExpansionAdapter#expansionStateChanged(org.eclipse.ui.forms.events.ExpansionEvent)
			 */
			public void expansionStateChanged(ExpansionEvent e) {
				WizardDialog wizardDialog = (WizardDialog) getWizard().getContainer();
				wizardDialog.updateSize();
			}

		});

		Composite containedComposite = new Composite(expandableConnectionInformationComposite, SWT.NONE);
		containedComposite.setLayout(new GridLayout(3, false));
		containedComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));

		expandableConnectionInformationComposite.setClient(containedComposite);

		GridData anyElementData = new GridData();
		anyElementData.horizontalAlignment = GridData.FILL;
		anyElementData.grabExcessHorizontalSpace = true;

		// The fields are created in order: location, port, then name (see setTextField).
		createField(containedComposite, anyElementData, repositoryLocationText,
				Messages.EnterRepositoryLocationWizardPage_serverLocationLabel, repositoryLocation);

		// Save button composite
		Composite saveButtonComposite = new Composite(containedComposite, SWT.NONE);
		// Spans four rows so the save button sits beside the port, name and connection type rows.
		saveButtonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 4));
		GridLayout layoutSave = new GridLayout(1, false);
		saveButtonComposite.setLayout(layoutSave);

		createField(containedComposite, anyElementData, repositoryPortText,
				Messages.EnterRepositoryLocationWizardPage_portNumberLabel, repositoryPort);

		createField(containedComposite, anyElementData, repositoryNameText,
				Messages.EnterRepositoryLocationWizardPage_repositoryNameLabel, repositoryName);

		// Create the connection type control
		createConnectionTypeControl(containedComposite, anyElementData);

		// Create the save button
		createSaveButton(saveButtonComposite);
	}

	/**
	 * Creates a text widget and a label containing the repository information.
	 * 
	 * @param composite
	 *            the parent composite containing fields.
	 * @param gridData
	 *            field layout information
	 * @param textField
	 *            the field to define in this composite.
	 * @param label
	 *            the field name.
	 * @param connectionInformation
	 *            the information to display on the field.
	 */
	private void createField(Composite composite, GridData gridData, Text textField, String label,
			String connectionInformation) {
		// Create label
		Label fieldLabel = new Label(composite, SWT.NONE);
		fieldLabel.setText(label);
		// Create text field
		Text textReference =  setTextField(textField, new Text(composite, SWT.BORDER));
		textReference.setText(connectionInformation);
		textReference.setLayoutData(gridData);
		// Fields are read-only when the page starts with an already validated repository.
		textReference.setEditable(!isValidRepositoryLocation);
		// Add a modify listener on this field
		if (connectionInformation == repositoryLocation) {
			textReference.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					setTestConnectionNeeded();
					repositoryLocation = ((Text) e.getSource()).getText();
					informationChanged();
				}
			});
		} else if (connectionInformation == repositoryPort) {
			textReference.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					setTestConnectionNeeded();
					repositoryPort = ((Text) e.getSource()).getText();
					informationChanged();
				}
			});
		} else if (connectionInformation == repositoryName) {
			textReference.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					setTestConnectionNeeded();
					repositoryName = ((Text) e.getSource()).getText();
					informationChanged();
				}
			});
		}

	}

	/**
	 * Stores the new text widget in the field matching the given one.
	 * 
	 * @param textField
	 *            the current value of the field to set
	 * @param text
	 *            the new text widget
	 * @return the new text widget
	 */
	private Text setTextField(Text textField, Text text) {
		// All three widget fields start null: the first one still unset gets the new widget.
		if (repositoryLocationText == null) {
			repositoryLocationText = text;
		} else if (repositoryPortText == null) {
			repositoryPortText = text;
		} else if (repositoryNameText == null) {
			repositoryNameText = text;
		}
		return text;
	}

	/**
	 * Creates the Save button used to add information to the properties file.
	 * 
	 * @param parent
	 *            the parent used to add a button.
	 */

	private void createSaveButton(Composite parent) {
		saveRepoButton = new Button(parent, SWT.NONE);
		saveRepoButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		saveRepoButton.setText(Messages.EnterRepositoryLocationWizardPage_saveButtonLabel);
		saveRepoButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				int index = comboRepo.getSelectionIndex();
				// Saving needs a current combo selection to use as the dialog's initial alias;
				// with none selected the button does nothing.
				if (index >= 0) {
					String selection = comboRepo.getItem(index);
					DialogAliasInput dialog = new DialogAliasInput(parent.getShell(),
							Messages.EnterRepositoryLocationWizardPage_dialogAliasInputTitle, selection);
					// If the dialog has been validated
					if (dialog.open() == Window.OK) {
						// Retrieve alias from dialog
						String newAlias = dialog.getAlias();
						// Encode repository information in the url.
						RepositoryURLUtil urlUtil = new RepositoryURLUtil(repositoryLocation, repositoryPort,
								repositoryName, connectionType);
						// Ensure that the alias is valid
						newAlias = repositoryProperties.getValidAlias(newAlias, defaultAlias);
						// Add information to the properties
						repositoryProperties.setProperty(newAlias, urlUtil.getURL());
						// Write the information to the properties file
						repositoryProperties.writeProperties();
						// Add the alias in the combo box
						comboRepo.add(newAlias);
						// Select the newly added alias
						comboRepo.select(comboRepo.getItemCount() - 1);
						// Disable button
						saveRepoButton.setEnabled(false);
						// save this selection as reference
						updateFieldsSelection();
					}
				}
			}
		});
		saveRepoButton.setEnabled(false);
	}

	private void updateFieldsSelection() {
		locationSelectedRepository = repositoryLocation;
		portSelectedRepository = repositoryPort;
		nameSelectedRepository = repositoryName;
		connectionSelectedRepository = connectionType;
	}

	/**
	 * Check if the space is at the start or at the end of the string str.
	 * 
	 * @param str
	 *            the string to check
	 * @return false if the string contains a space at begining or end.
	 */
	private boolean isTrimmed(String str) {
		// Only a leading or trailing plain space counts; tabs or other whitespace pass. A null
		// argument throws NullPointerException.
		if (!str.startsWith(" ") && !str.endsWith(" ")) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether current information on repository is a predefined repository or a newly defined repository
	 * regarding to information of repositoryProperties.
	 */
	private void informationChanged() {
		// Compares against the values recorded by updateFieldsSelection; the save button is
		// enabled only when something differs and no field has surrounding spaces.
		boolean hasChanged = !repositoryLocation.equals(locationSelectedRepository)
				|| !repositoryPort.equals(portSelectedRepository)
				|| !repositoryName.equals(nameSelectedRepository) || !connectionType
					.equals(connectionSelectedRepository);
		ArrayList<String> warningFields = new ArrayList<String>();
		if (!isTrimmed(repositoryLocation)) {
			warningFields.add(Messages.EnterRepositoryLocationWizardPage_serverLocation);
		}
		if (!isTrimmed(repositoryPort)) {
			warningFields.add(Messages.CDOSiriusPreferencePage_portNumber);
		}
		if (!isTrimmed(repositoryName)) {
			warningFields.add(Messages.CDOSiriusPreferencePage_repositoryName);
		}

		if (warningFields.isEmpty()) {
			saveRepoButton.setEnabled(hasChanged);
			setMessage(null);
		} else {
			// Fields with surrounding spaces cannot be saved; the warning lists each offending
			// field joined by ", ".
			saveRepoButton.setEnabled(false);
			// Get the localized message
			String messageBase = Messages.EnterRepositoryLocationWizardPage_invalidRepoWarning;
			// Insert the list of problematic field
			String messageParam = String.join(", ", warningFields);
			// Set message
			setMessage(MessageFormat.format(messageBase, messageParam), IMessageProvider.WARNING);
		}
	}

	/**
	 * Saves dialog settings for the last selected repository.
	 */
	public void saveDialogSettings() {
		IDialogSettings dialogSettings = getDialogSettings();
		if (dialogSettings != null) {
			// Record selection in dialog settings
			int index = comboRepo.getSelectionIndex();
			if (index >= 0) {
				String aliasSelected = comboRepo.getItem(index);
				dialogSettings.put(DIALOG_SETTINGS_LAST_SELECTION, aliasSelected);
			}
		}
	}

	/**
	 * Select the repository used at the last session for the wizard portion.
	 */
	private void initDialogSettings() {
		IDialogSettings dialogSettings = getDialogSettings();
		// Defaults to index 0, the default alias, when nothing is stored or the stored alias no
		// longer exists.
		int comboIndex = 0;
		if (dialogSettings != null) {
			String persistentAlias = dialogSettings.get(DIALOG_SETTINGS_LAST_SELECTION);
			// If an alias has been registered, then find it.
			if (persistentAlias != null) {
				String[] aliasList = comboRepo.getItems();
				for (int i = 0; i < aliasList.length; i++) {
					if (aliasList[i].equals(persistentAlias)) {
						comboIndex = i;
						break;
					}
				}
			}
		}
		// select the repository
		comboRepo.select(comboIndex);
		// Update information in the text fields
		updateConnectionInformation(comboIndex);

	}

	/**
	 * Responsible to provide the dialog settings object that will contain the latest information for this wizard page.
	 * 
	 * @return The dialogSettings object that is specific to this wizard page, creating an empty dialogSetting
	 *         otherwise.
	 */
	protected IDialogSettings getDialogSettings() {
		IDialogSettings settings = CDOSiriusUIActivator.getDefault().getDialogSettings();
		// The dialog settings are specific to this wizard's configuration
		settings = settings.getSection(DIALOG_SETTINGS_ID);
		// The section is created on first use, so this never returns null.
		if (settings == null) { // Is there some persisted information stored about
			// this wizard's configuration?
			settings = CDOSiriusUIActivator.getDefault().getDialogSettings().addNewSection(DIALOG_SETTINGS_ID);
		}
		return settings;
	}

	private void createConnectionTestControl() {
		Composite composite = new Composite(control, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		composite.setLayout(layout);

		Button testConnectionButton = new Button(composite, SWT.NONE);
		testConnectionButton.setText(Messages.EnterRepositoryLocationWizardPage_testConnectionButtonLabel);

		connectionStatusIcon = new Label(composite, SWT.NONE);

		connectionStatusLabel = new Label(composite, SWT.NONE);
		connectionStatusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		if (isValidRepositoryLocation) {
			connectionStatusLabel.setText(Messages.EnterRepositoryLocationWizardPage_connectionStatusOk);
			connectionStatusIcon.setImage(CDOSiriusUIActivator.getDefault().getImage(
					IImageKeys.IMG_SERVER_CONNECTION_VALID));
		} else {
			connectionStatusLabel.setText(Messages.EnterRepositoryLocationWizardPage_connectionStatusUnknown);
			connectionStatusIcon.setImage(CDOSiriusUIActivator.getDefault().getImage(
					IImageKeys.IMG_SERVER_CONNECTION_UNTESTED));
		}

		testConnectionButton.addSelectionListener(new TestConnectionSelectionAdapter());
	}

	public boolean canFlipToNextPage() {
		if (isValidRepositoryLocation) {
			// A transaction that was never made or has since been closed invalidates the page,
			// even after a successful test.
			if (transaction == null || transaction.isClosed()) {
				isValidRepositoryLocation = false;
			}
		}
		return isValidRepositoryLocation;
	}

	private boolean testRepositoryConnection() {

		CDOSiriusUIActivator.getDefault().log(IStatus.INFO,
				Messages.EnterRepositoryLocationWizardPage_testConnectionInfo);
		try {
			// The manager for the tested configuration replaces any earlier one, so later
			// transaction creation and closing use it.
			previousRepositoryManager = getRepositoryManager();
			if (previousRepositoryManager.getCurrentCDOSession() != null) {
				return true;
			}
			return false;
		} catch (IllegalArgumentException e) {
			connectionErrorMessage = e.getMessage();
		} catch (CDOException e) {
			connectionErrorMessage = e.getMessage();
		} catch (SecurityException e) {
			String message = e.getMessage();
			// A SecurityException with a cause or without a message shows the generic error text
			// instead of its message.
			if (e.getCause() != null || StringUtil.isEmpty(message)) { // Something really bad
				// happened
				connectionErrorMessage = null;
			} else {
				connectionErrorMessage = message;
			}
		}
		return false;
	}

	public CDOTransaction getTransaction() {
		return transaction;
	}

	public CDORepositoryManager getRepositoryManager() {
		if (viewpointSession != null) {
			Resource resource = viewpointSession.getSessionResource();
			return CDORepositoryManagerRegistry.getRepositoryManager(getRepositoryConfig(), resource);
		}
		return CDORepositoryManagerRegistry.getRepositoryManager(getRepositoryConfig());
	}

	public RepositoryConfig getRepositoryConfig() {
		return CDOConfigUtils.createRepositoryConfig(repositoryLocation, repositoryPort, repositoryName,
				connectionType);
	}

	public void displayError(final String message) {
		final WizardPage page = this;
		// syncExec blocks the caller until the message is set on the UI thread; with no shell or
		// display the message is dropped.
		if (getShell() != null && getShell().getDisplay() != null) {
			getShell().getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {
					page.setErrorMessage(message);
				}
			});
		}
	}

	private void updateConnectionLabelsAndIcons() {
		setErrorMessage(null);
		if (isValidRepositoryLocation) {
			connectionStatusLabel.setText(Messages.EnterRepositoryLocationWizardPage_connectionStatusOk);
			connectionStatusIcon.setImage(CDOSiriusUIActivator.getDefault().getImage(
					IImageKeys.SERVER_CONNECTION_VALID_IMAGE_DESCRIPTOR));
		} else {
			if (connectionErrorMessage != null) {
				connectionStatusLabel.setText(connectionErrorMessage);
			} else {
				connectionStatusLabel.setText(Messages.EnterRepositoryLocationWizardPage_connectionStatusError);
			}
			connectionStatusIcon.setImage(CDOSiriusUIActivator.getDefault().getImage(
					IImageKeys.SERVER_CONNECTION_INVALID_IMAGE_DESCRIPTOR));
		}
	}

	private void createTransaction(CDORepositoryManager manager) throws RepositoryConnectionException {
		Map<String, Object> options = new HashMap<String, Object>();
		// Transactions opened by this page are asked to skip the lock mechanism.
		options.put("DEACTIVATE_LOCK_MECHANISM", Boolean.TRUE);

		// Disable durable locking for this transaction
		Optional<IEclipsePreferences> durableLockingPreferenceStoreToRestore = Optional.empty();
		Optional<IEclipsePreferences> durableLockingPreferenceStore = CDOSiriusActivator.getDefault()
				.getDurableLockingPreferenceStore();
		// Durable locking is turned off only if it is currently on, and the finally block turns it
		// back on, even when the transaction cannot be created.
		if (durableLockingPreferenceStore.isPresent()
				&& durableLockingPreferenceStore.get().getBoolean(
						CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING.name(), false)) {
			durableLockingPreferenceStore.get().putBoolean(
					CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING.name(), false);
			durableLockingPreferenceStoreToRestore = durableLockingPreferenceStore;
		}

		try {
			transaction = manager.getOrCreateTransaction(viewpointSession, options);
		} finally {
			if (durableLockingPreferenceStoreToRestore.isPresent()) {
				durableLockingPreferenceStoreToRestore.get().putBoolean(
						CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING.name(), true);
			}
		}
	}

	/**
	 * Clears any knowledge we have of the state of the connection.
	 */
	private void setTestConnectionNeeded() {
		isValidRepositoryLocation = false;
		setPageComplete(isValidRepositoryLocation);

		// Any transaction from an earlier test is closed on every edit; without a known manager,
		// the manager is looked up from the transaction's still-open session.
		if (transaction != null) {
			/*
			 * if nobody created the manager, then nobody else will close its associated transaction (either) if we
			 * don't do so
			 */
			if (previousRepositoryManager != null) {
				// The transaction field is not cleared after closing, so canFlipToNextPage relies
				// on isClosed to reject it.
				previousRepositoryManager.closeTransaction(transaction);
			} else {
				CDOSession session = transaction.getSession();
				if (session != null && !session.isClosed()) {
					CDORepositoryManager mgr = CDORepositoryManagerRegistry.getRepositoryManager(session);
					if (mgr != null) {
						mgr.closeTransaction(transaction);
					}
				}
			}
		}
		connectionStatusLabel.setText(Messages.EnterRepositoryLocationWizardPage_connectionStatusUnknown);
		connectionStatusIcon.setImage(CDOSiriusUIActivator.getDefault().getImage(
				IImageKeys.IMG_SERVER_CONNECTION_UNTESTED));
	}
}
