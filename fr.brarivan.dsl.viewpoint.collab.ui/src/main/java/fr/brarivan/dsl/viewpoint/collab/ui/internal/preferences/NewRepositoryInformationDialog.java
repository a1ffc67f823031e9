package fr.brarivan.dsl.viewpoint.collab.ui.internal.preferences;

import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.ConnectionType;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import org.eclipse.gmf.runtime.common.ui.preferences.ComboFieldEditor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog for asking the user for server repository information. This dialog
 * will return the content of its various fields.
 * 
 */
public class NewRepositoryInformationDialog extends Dialog {

    private String title;

    /**
     * Repository alias field.
     */
    private StringFieldEditor aliasField;

    /**
     * Registered repository alias.
     */
    private String alias;

    /**
     * Server location field.
     */
    private StringFieldEditor locationField;

    /**
     * Registered repository server location.
     */
    private String location;

    /**
     * CDO repository port number field.
     */
    private IntegerFieldEditor portField;

    /**
     * Registered repository server port.
     */
    private int port;

    /**
     * CDO repository name field.
     */
    private StringFieldEditor nameField;

    /**
     * Registered repository name.
     */
    private String name;

    /**
     * UI, ie Combo, for the CDO repository connection type field.
     */
    private ComboFieldEditor connectionField;

    /**
     * CDO repository connection type.
     */
    private Combo connectionTypeCombo;

    /**
     * Connection type.
     */
    private ConnectionType connectionType;

    /**
     * Creates the dialog.
     * 
     * @param parentShell
     *            the parent shell
     */
    public NewRepositoryInformationDialog(Shell parentShell, String title, String alias, RepositoryConfig repository) {
        super(parentShell);
        this.title = title;
        this.alias = alias;
        // The stored repository is split into its parts, which prefill the fields.
        RepositoryURLUtil urlUtil = new RepositoryURLUtil(repository);
        location = urlUtil.getLocation();
        port = urlUtil.getPort();
        name = urlUtil.getName();
        connectionType = urlUtil.getType();
    }

    /**
     * Creates the dialog.
     * 
     * @param parentShell
     *            the parent shell
     */
    public NewRepositoryInformationDialog(Shell parentShell, String title, String alias, String url) {
        super(parentShell);
        this.title = title;
        this.alias = alias;
        // This does the same as the constructor above, but parses a URL string instead of a
        // RepositoryConfig.
        RepositoryURLUtil urlUtil = new RepositoryURLUtil(url);
        location = urlUtil.getLocation();
        port = urlUtil.getPort();
        name = urlUtil.getName();
        connectionType = urlUtil.getType();
    }

    /**
     * Creates the controls to display.
     * 
     * @param parent
     *            the parent composite
     * @return the newly created controls
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // The base dialog area is assumed to use a GridLayout; this cast depends on that.
        Composite container = (Composite) super.createDialogArea(parent);
        GridLayout layout = (GridLayout) container.getLayout();
        layout.marginWidth = 10;
        container.setLayout(layout);

        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
        // The width hint is in dialog units, so the dialog scales with the font size.
        data.widthHint = convertHorizontalDLUsToPixels(300);

        container.setLayoutData(data);

        Group repoGroup = new Group(container, SWT.NONE);

        // Filling the group with the fields
        createAlias(repoGroup);
        createLocation(repoGroup);
        createPort(repoGroup);
        createName(repoGroup);
        createConnection(repoGroup);

        // The group layout is set after the editors are created; with two columns, each editor's
        // label and control share one row.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        gridLayout.verticalSpacing = 5;
        repoGroup.setLayout(gridLayout);
        repoGroup.setText(Messages.NewRepositoryDialog_repositoryGroupLabel);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        repoGroup.setLayoutData(gridData);

        return container;
    }

    /**
     * Retrieves the content of the fields and stores it.
     */
    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            // A port that is not a number keeps the dialog open.
            try {
                port = portField.getIntValue();
            } catch (NumberFormatException e) {
                return;
            }
            // The entered values are copied on OK, because the widgets are disposed once the
            // dialog closes.
            alias = aliasField.getStringValue();
            location = locationField.getStringValue();
            name = nameField.getStringValue();
            // The combo always has a selection, since createConnection selects an index, so
            // getSelectionIndex is not -1 here.
            String connectionValue = connectionTypeCombo.getItem(connectionTypeCombo.getSelectionIndex());
            connectionType = ConnectionType.get(connectionValue);
        } else {
            // A null alias tells callers that the dialog was cancelled or closed without OK.
            alias = null;
        }
        // This is called last so the values are stored before the dialog closes.
        super.buttonPressed(buttonId);
    }

    /**
     * Sets the dialog title.
     * 
     * @param shell
     *            the new shell
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (title != null) {
            shell.setText(title);
        }
    }

    /**
     * Creates the repository alias field.
     * 
     * @param composite
     *            the parent composite
     */
    private void createAlias(Composite composite) {

        aliasField = new StringFieldEditor(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_ALIAS.name(),
                Messages.NewRepositoryDialog_repositoryAliasLabel, composite);
        aliasField.setStringValue(alias);
    }

    /**
     * Creates the server location field.
     * 
     * @param composite
     *            the parent composite
     */
    private void createLocation(Composite composite) {

        locationField = new StringFieldEditor(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_LOCATION.name(),
                Messages.CDOSiriusPreferencePage_serverLocationLabel, composite);
        locationField.setStringValue(location);
    }

    /**
     * Creates the port number field.
     * 
     * @param composite
     *            the parent composite
     */
    private void createPort(Composite composite) {

        portField = new IntegerFieldEditor(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_PORT.name(),
                Messages.CDOSiriusPreferencePage_portNumberLabel, composite);
        // The port is an int, so it is converted to text for the editor; a missing port shows as
        // its numeric default.
        portField.setStringValue(String.valueOf(port));
    }

    /**
     * Creates the repository name field.
     * 
     * @param composite
     *            the parent composite
     */
    private void createName(Composite composite) {

        nameField = new StringFieldEditor(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_NAME.name(),
                Messages.CDOSiriusPreferencePage_repositoryNameLabel, composite);
        nameField.setStringValue(name);
    }

    /**
     * Creates the connection type field.
     * 
     * @param composite
     *            the parent composite
     */
    private void createConnection(Composite composite) {
        connectionField = new ComboFieldEditor(CDOSiriusPreferenceKeys.PREF_DEFAULT_CONNECTION_TYPE.name(),
                Messages.CDOSiriusPreferencePage_connectionTypeLabel, composite, SWT.NONE, false, 0,
                0, true);
        connectionTypeCombo = connectionField.getComboControl();

        // The items are added in enum order, so each combo index matches the enum literal's
        // position.
        for (ConnectionType currentConnectionType : ConnectionType.values()) {
            connectionTypeCombo.add(currentConnectionType.getLiteral());
        }

        if (connectionType == null) {
            // With no known type, the first literal is preselected so that OK always finds a
            // selection.
            connectionTypeCombo.select(0);
        } else {
            // This depends on getValue matching the literal's position in values(); a gap in the
            // numbering would select the wrong item or an out-of-range index.
            connectionTypeCombo.select(connectionType.getValue());
        }
    }

    /**
     * Returns the repository alias.
     * 
     * @return the repository alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Returns the server location.
     * 
     * @return the server location
     */
    public String getLocation() {
        return location;
    }

    /**
     * Returns the port number.
     * 
     * @return the port number
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns the repository name.
     * 
     * @return the repository name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the connection type.
     * 
     * @return the connection type
     */
    public ConnectionType getConnection() {
        return connectionType;
    }

    /**
     * Returns the repository URL.
     * 
     * @return the repository URL
     */
    public String getURL() {
        // The URL is rebuilt from the parts stored on OK, not from the live widgets.
        return new RepositoryURLUtil(getLocation(), getPort(), getName(), getConnection()).getURL();
    }

    /**
     * Makes the dialog resizable.
     * 
     * @return <code>true</code>
     */
    @Override
    protected boolean isResizable() {
        return true;
    }
}
