/*
 * Presents known repositories as alias/URL rows in a two-column table, with a column of buttons to
 * add, duplicate, edit and remove rows. Rows created through the buttons are mirrored into a
 * RepositoryProperties object keyed by alias, while the default repository's row is inserted
 * directly into the table and backed by defaultAlias and defaultRepositoryConfig, which store
 * writes into the preference store. doLoad fills the table from the properties file and puts the
 * default row at index 0; each button handler changes the table and the properties together, then
 * calls selectionChanged to refresh which buttons are enabled. The table and button box are built
 * lazily, and dispose listeners null their fields so they can be built again.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.preferences;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.ConnectionType;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.sirius.common.tools.api.util.StringUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * This class manages the repositories on the preference page for adding, duplicating, removing, and
 * editing.
 */
public class RepositoryTableEditor extends FieldEditor {
    /**
     * Backs the default row; doLoad renders it as a URL, editPressed rewrites its name, host and
     * type, and doStore splits it into preference values.
     */
    private RepositoryConfig defaultRepositoryConfig;

    /**
     * Alias of the default row; selectionChanged uses it to keep that row from being removed, and
     * getValidAlias refuses it as an alias for any other row.
     */
    private String defaultAlias;

    private Composite buttonBox;

    private Button addButton;

    private Button duplicateButton;

    private Button editButton;

    private Button removeButton;

    private SelectionListener selectionListener;

    private Table table;

    /**
     * Replaced by a fresh instance on each doLoad, so the editor always works on what was last
     * read from the file.
     */
    private RepositoryProperties repositoryProperties;

    /**
     * Default constructor.
     */
    public RepositoryTableEditor(String name, String labelText, Composite parent) {
        this.defaultRepositoryConfig = CDOConfigUtils.createDefaultRepositoryConfig();
        this.defaultAlias = CDOSiriusActivator.getDefault().getCollabPreference(
                CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_ALIAS);
        init(name, labelText);
        createControl(parent);
    }

    protected void init(String name, String text) {
        super.init(name, text);
        // Created here so the editor holds a properties object before createControl builds any
        // widgets.
        repositoryProperties = new RepositoryProperties();
    }

    protected void createControl(Composite parent) {
        // Builds the table and the button box through doFillIntoGrid, using the two columns
        // reported by getNumberOfControls.
        doFillIntoGrid(parent, getNumberOfControls());
    }

    protected void doFillIntoGrid(Composite parent, int numColumns) {
        // The table must be created before the button box, because getButtonBoxControl calls
        // selectionChanged, which reads the table.
        table = getTable(parent);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        table.setLayoutData(gd);
        buttonBox = getButtonBoxControl(parent);
        gd = new GridData();
        gd.verticalAlignment = GridData.BEGINNING;
        buttonBox.setLayoutData(gd);
    }

    public Table getTable(Composite parent) {
        if (table == null) {
            // SWT.SINGLE means at most one row is selected, which every handler relies on when it
            // reads getSelection()[0].
            int tableStyle = SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL;
            int nbRowsToDisplay = 8;

            Composite tableComposite = new Composite(parent, SWT.NONE);
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
            tableComposite.setLayoutData(data);

            TableViewer tableViewer = new TableViewer(tableComposite, tableStyle);
            table = tableViewer.getTable();
            // Sizes the table to show eight rows, e.g. an item height of 20 pixels gives a height
            // hint of 160.
            data.heightHint = table.getItemHeight() * nbRowsToDisplay;

            ColumnViewerToolTipSupport.enableFor(tableViewer, ToolTip.NO_RECREATE);

            TableViewerColumn aliasColumn = new TableViewerColumn(tableViewer, SWT.NONE);
            aliasColumn.setLabelProvider(new ColumnLabelProvider());
            aliasColumn.getColumn().setText(Messages.RepositoryTableEditor_aliasColumnLabel);

            TableViewerColumn urlColumn = new TableViewerColumn(tableViewer, SWT.NONE);
            urlColumn.setLabelProvider(new ColumnLabelProvider());
            urlColumn.getColumn().setText(Messages.RepositoryTableEditor_URLColumnLabel);

            TableColumnLayout tableLayout = new TableColumnLayout();
            tableComposite.setLayout(tableLayout);
            tableLayout.setColumnData(aliasColumn.getColumn(), new ColumnWeightData(150));
            // Weights 150 and 200 split the width 3:4, so the alias column gets 3/7 of it and the
            // URL column 4/7.
            tableLayout.setColumnData(urlColumn.getColumn(), new ColumnWeightData(200));

            table.setHeaderBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
            table.setLinesVisible(true);
            table.setHeaderVisible(true);
            table.setFont(parent.getFont());
            table.addSelectionListener(getSelectionListener());
            // Clearing the field lets a later getTable call rebuild the table after disposal.
            table.addDisposeListener(event -> table = null);

            tableViewer.setContentProvider(new ArrayContentProvider());

            GridData tableData = new GridData(GridData.FILL_BOTH);
            table.setLayoutData(tableData);
        }
        return table;
    }

    public Composite getButtonBoxControl(Composite parent) {
        if (buttonBox == null) {
            buttonBox = new Composite(parent, SWT.NULL);
            GridLayout layout = new GridLayout();
            layout.marginWidth = 0;
            buttonBox.setLayout(layout);
            createButtons(buttonBox);
            buttonBox.addDisposeListener(event -> {
                addButton = null;
                duplicateButton = null;
                editButton = null;
                removeButton = null;
                buttonBox = null;
            });
        } else {
            // The box already exists, so it is only checked against the given parent rather than
            // rebuilt.
            checkParent(buttonBox, parent);
        }

        // Sets the initial enabled state of the buttons; with nothing selected, duplicate, edit
        // and remove start disabled.
        selectionChanged();
        return buttonBox;
    }

    private void createButtons(Composite box) {
        addButton = createPushButton(box, Messages.RepositoryTableEditor_addButtonLabel);
        duplicateButton = createPushButton(box, Messages.RepositoryTableEditor_duplicateButtonLabel);
        editButton = createPushButton(box, Messages.RepositoryTableEditor_editButtonLabel);
        removeButton = createPushButton(box, Messages.RepositoryTableEditor_removeButtonLabel);
    }

    private Button createPushButton(Composite parent, String label) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        button.setFont(parent.getFont());
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        int widthHint = convertHorizontalDLUsToPixels(button, IDialogConstants.BUTTON_WIDTH);
        // Uses the larger of the standard dialog button width and the label's preferred width, so
        // a long label is not clipped.
        data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        button.setLayoutData(data);
        button.addSelectionListener(getSelectionListener());
        return button;
    }

    /**
     * One listener instance is shared by the table and all four buttons and is created on first
     * use.
     */
    private SelectionListener getSelectionListener() {
        if (selectionListener == null) {
            createSelectionListener();
        }
        return selectionListener;
    }

    public void createSelectionListener() {
        // Dispatches by comparing event.widget with the button and table fields by identity.
        selectionListener = SelectionListener.widgetSelectedAdapter(event -> {
            Widget widget = event.widget;
            if (widget == addButton) {
                addPressed();
            } else if (widget == duplicateButton) {
                duplicatePressed();
            } else if (widget == editButton) {
                editPressed();
            } else if (widget == removeButton) {
                removePressed();
            } else if (widget == table) {
                selectionChanged();
            }
        });
    }

    protected void adjustForNumColumns(int numColumns) {
        // The label spans every column; the table spans all but one, leaving the last column for
        // the button box.
        Control control = getLabelControl();
        ((GridData) control.getLayoutData()).horizontalSpan = numColumns;
        ((GridData) table.getLayoutData()).horizontalSpan = numColumns - 1;
    }

    public int getNumberOfControls() {
        // The table and the button box.
        return 2;
    }

    protected void selectionChanged() {
        // Relies on the table and all buttons already existing.
        int index = table.getSelectionIndex();
        boolean empty = true;
        String alias = "";

        if (index >= 0) {
            TableItem selection = table.getSelection()[0];
            alias = selection.getText(0);
            String url = selection.getText(1);
            // A row counts as empty only when both its alias and URL cells are blank; such a row
            // is deselected and disables every action.
            empty = alias.isEmpty() && url.isEmpty();
            if (empty) {
                table.deselect(index);
            }
        }
        duplicateButton.setEnabled(index >= 0 && !empty);
        editButton.setEnabled(index >= 0 && !empty);
        // The default row can be duplicated or edited but never removed.
        removeButton.setEnabled(index >= 0 && !empty && !defaultAlias.equals(alias));
    }

    /**
     * Reads the file into a new RepositoryProperties and appends one row per entry; it does not
     * clear the table, so doLoadDefault clears it before calling this.
     */
    protected void doLoad() {
        repositoryProperties = new RepositoryProperties();
        repositoryProperties.loadProperties();
        for (Map.Entry<Object, Object> entry : repositoryProperties.getProperties().entrySet()) {
            String alias = (String) entry.getKey();
            String url = (String) entry.getValue();
            addInTable(alias, url, table.getItemCount());
        }

        // For a host location "host:2036", name "repo" and a connection type, the URL takes the
        // form "<type name>://host:2036/repo".
        String defaultURL = new RepositoryURLUtil(defaultRepositoryConfig).getURL();
        // Inserted after the file rows, at index 0, so the default row always sits at the top; it
        // is never added to the properties.
        addInTable(defaultAlias, defaultURL, 0);
        // Leaves the table with no row selected after loading.
        if (table.getSelectionIndex() >= 0) {
            table.deselect(table.getSelectionIndex());
        }
    }

    /**
     * Rebuilds the default alias and configuration from the store's default values, then reloads;
     * non-default rows still come from the properties file.
     */
    protected void doLoadDefault() {
        table.removeAll();
        IPreferenceStore store = getPreferenceStore();
        String location = store.getDefaultString(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_LOCATION.name());
        String port = store.getDefaultString(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_PORT.name());
        String repositoryName = store.getDefaultString(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_NAME.name());
        ConnectionType connectionType = ConnectionType.get(store
                .getDefaultString(CDOSiriusPreferenceKeys.PREF_DEFAULT_CONNECTION_TYPE.name()));
        defaultAlias = store.getDefaultString(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_ALIAS.name());
        defaultRepositoryConfig = CDOConfigUtils.createRepositoryConfig(location, port, repositoryName, connectionType);
        doLoad();
    }

    /**
     * Writes the properties file first, then the default repository's fields as five separate
     * preference keys.
     */
    protected void doStore() {
        repositoryProperties.writeProperties();

        IPreferenceStore store = getPreferenceStore();
        store.setValue(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_ALIAS.name(), defaultAlias);
        store.setValue(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_NAME.name(), defaultRepositoryConfig.getRepositoryName());
        store.setValue(CDOSiriusPreferenceKeys.PREF_DEFAULT_CONNECTION_TYPE.name(), defaultRepositoryConfig.getConnectionType()
                .getLiteral());

        // Splits the host location on ":" to get the port and location, e.g. "host:2036" gives
        // location "host" and port 2036.
        RepositoryURLUtil util = new RepositoryURLUtil(defaultRepositoryConfig);

        store.setValue(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_PORT.name(), util.getPort());
        store.setValue(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_LOCATION.name(), util.getLocation());
    }

    /**
     * When the editor presents default values the five keys are reset instead of written, and the
     * properties file is not written in that branch.
     */
    public void store() {
        IPreferenceStore store = getPreferenceStore();
        if (store == null) {
            return;
        }
        if (presentsDefaultValue()) {
            store.setToDefault(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_ALIAS.name());
            store.setToDefault(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_NAME.name());
            store.setToDefault(CDOSiriusPreferenceKeys.PREF_DEFAULT_CONNECTION_TYPE.name());
            store.setToDefault(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_PORT.name());
            store.setToDefault(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_LOCATION.name());
        } else {
            doStore();
        }
    }

    protected Shell getShell() {
        // Null before the button box exists or after it has been disposed.
        if (buttonBox == null) {
            return null;
        }
        return buttonBox.getShell();
    }

    /**
     * Opens an input dialog and asks the user for a new alias and a new URL.
     *
     * Subclasses may override.
     *
     * @param dialog
     *            : this dialog dialog takes two parameters: an alias and an URL.
     * @return the new input object, or <code>null</code> if cancelled
     */
    protected String[] getNewInputObject(NewRepositoryInformationDialog dialog) {
        // Returns {alias, url} exactly as typed only when the dialog closes with OK.
        if (dialog.open() == Window.OK) {
            String alias = dialog.getAlias();
            String url = dialog.getURL();
            return new String[] { alias, url };
        }
        return null;
    }

    /**
     * The new row goes just below the selected row, or at the end when none is selected; for
     * example, with row 1 selected, it is inserted and selected at index 2.
     */
    private void addPressed() {
        NewRepositoryInformationDialog dialog = new NewRepositoryInformationDialog(getShell(),
                Messages.NewRepositoryDialog_addDialogTitleLabel,
                Messages.NewRepositoryDialog_aliasRepository, defaultRepositoryConfig);
        String[] input = getNewInputObject(dialog);
        if (input != null) {
            // Each change through the buttons clears the default flag so that store goes through
            // doStore.
            setPresentsDefaultValue(false);
            int index = table.getSelectionIndex();
            if (index >= 0) {
                add(input[0], input[1], index + 1);
                table.select(index + 1);
            } else {
                int itemCount = table.getItemCount();
                add(input[0], input[1], itemCount);
                table.select(itemCount);
            }
            selectionChanged();
        }
    }

    private void removePressed() {
        int index = table.getSelectionIndex();
        if (index >= 0) {
            setPresentsDefaultValue(false);
            remove(index);
            // Keeps the same index selected, or the previous one when the last row was removed;
            // with three rows, removing index 2 selects index 1.
            table.select(index >= table.getItemCount() ? index - 1 : index);
            selectionChanged();
        }
    }

    /**
     * The copy gets a unique alias from add; duplicating a row "repo" already in the properties
     * gives "repo (1)", and duplicating the default row gives its alias with " (1)" appended.
     */
    private void duplicatePressed() {
        int index = table.getSelectionIndex();
        if (index >= 0) {
            setPresentsDefaultValue(false);

            TableItem[] selection = table.getSelection();
            String alias = selection[0].getText(0);
            String url = selection[0].getText(1);

            add(alias, url, index + 1);
            table.setSelection(index + 1);
            selectionChanged();
        }
    }

    private void editPressed() {
        int index = table.getSelectionIndex();
        if (index >= 0) {
            TableItem[] selection = table.getSelection();
            String aliasSelected = selection[0].getText(0);
            String urlSelected = selection[0].getText(1);

            NewRepositoryInformationDialog dialog = new NewRepositoryInformationDialog(getShell(),
                    Messages.NewRepositoryDialog_editDialogTitleLabel, aliasSelected,
                    urlSelected);
            String[] input = getNewInputObject(dialog);
            if (input != null) {
                setPresentsDefaultValue(false);

                // Editing the default row only changes defaultAlias and defaultRepositoryConfig, not the
                // properties file.
                if (defaultAlias.equals(aliasSelected)) {
                    table.remove(index);

                    // The alias changes only when a non-empty, different one is entered;
                    // getValidAlias may append " (n)" if it clashes with a stored key or a default
                    // alias value.
                    if (!StringUtil.isEmpty(input[0]) && !input[0].equals(defaultAlias)) {
                        defaultAlias = repositoryProperties.getValidAlias(input[0]
                                , defaultAlias);
                    }

                    RepositoryURLUtil repositoryURLUtil = new RepositoryURLUtil(input[1]);
                    defaultRepositoryConfig.setRepositoryName(repositoryURLUtil.getName());
                    // Host location is reassembled as "location:port", the same form doStore and
                    // doLoad split again.
                    defaultRepositoryConfig.setHostLocation(repositoryURLUtil.getLocation()
                            + RepositoryURLUtil.SERVER_ADDRESS_PORT_SEPARATOR
                            + repositoryURLUtil.getPort());
                    defaultRepositoryConfig.setConnectionType(repositoryURLUtil.getType());

                    // Shows the URL string as entered, since getURL returns the URL the parser was
                    // constructed with.
                    addInTable(defaultAlias, repositoryURLUtil.getURL(), index);
                    table.setSelection(index);
                } else {
                    // Removing first drops the old alias from the properties, so keeping the same
                    // alias does not get a " (1)" suffix in add.
                    remove(index);
                    add(input[0], input[1], index);
                }

                // Runs for both branches so the edited row stays selected.
                table.setSelection(index);
                selectionChanged();
            }
        }
    }

    /**
     * The alias stored and shown may differ from the one given, because getValidAlias resolves
     * clashes; table text and property keys therefore stay equal.
     */
    private void add(String alias, String url, int target) {
        String newAlias = repositoryProperties.getValidAlias(alias, defaultAlias);
        repositoryProperties.setProperty(newAlias, url);
        addInTable(newAlias, url, target);
    }

    /**
     * Touches only the table; used directly for the default row and for rows already read from the
     * file.
     */
    private void addInTable(String alias, String url, int target) {
        TableItem item = new TableItem(table, SWT.NONE, target);
        item.setText(new String[] { alias, url });
    }

    private void remove(int index) {
        // The alias in column 0 is the property key, so table text and keys must match for the
        // removal to reach the file.
        String alias = table.getItem(index).getText(0);

        repositoryProperties.removeProperty(alias);
        table.remove(index);
    }
}
