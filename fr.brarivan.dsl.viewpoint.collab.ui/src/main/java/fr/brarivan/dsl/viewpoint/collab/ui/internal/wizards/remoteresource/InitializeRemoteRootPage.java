package fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoteresource;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.CommonPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.common.ui.tools.api.util.SWTUtil;
import org.eclipse.sirius.viewpoint.provider.SiriusEditPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This page allows to select an EPackage uri from the registry, and then to select an initial root
 * EClass for a new CDOResource.
 * 
 */
public class InitializeRemoteRootPage extends WizardPage {

	/** The combo used to know the name of the initial root to create in the new resource. */
	protected Combo initialObjectField;

	/** The list of names of the possible initial root. */
	protected List<String> initialObjectNames;

	/** The selected EPackage. */
	protected EPackage ePackage;

	/** A listener which validates the information filled in by the user. */
	protected ModifyListener validator = new ModifyListener() {

		public void modifyText(ModifyEvent e) {
			// Runs on every text change and on item changes in the root combo, so the page's
			// completion always reflects the latest input.
			setPageComplete(validatePage());
		}

	};

	/** The wizard main composite. */
	private Composite control;

	/** The resource location, relative to the {@link #transaction}. */
	private String resourcePath = "";

	/** The current transaction. */
	private CDOTransaction transaction;

	/**
	 * The values associated to {@link #metaModelComboBox} entries. Duplicates the content of
	 * {@link #metaModelComboBox}.
	 */
	private String[] metaModelValueLabels;

	/** The combo box containing the different EPackages values from the registry. */
	private Combo metaModelComboBox;

	/**
	 * Default constructor.
	 * 
	 * @param pageName
	 *            the page name
	 */
	public InitializeRemoteRootPage(String pageName) {
		super(pageName);
		setDescription(Messages.InitializeRemoteRootPage_description);
	}

	/**
	 * Validate the contents of this page. <code>false</code> is returned if the EPackage could not be
	 * found, the resource URI could not be constructed properly or if the root EClass cannot be
	 * found.
	 * 
	 * @return <code>true</code> if the page is valid, <code>false</code> otherwise
	 */
	private boolean validatePage() {
		// Validate the meta-model selection
		boolean isValidMetaModel = ePackage != null;
		// Only the first failing check shows its message: each later message is set only when the
		// earlier checks passed.
		if (!isValidMetaModel) {
			setErrorMessage(Messages.InitializeRemoteRootPage_invalidMetamodelSelectionErrorMessage);
		} else {
			setErrorMessage(null);
		}
		// Validate the initial root selection
		String rootName = initialObjectField.getText();
		// The root combo is editable. A root is valid if an item is picked, or if the typed text
		// names a classifier of the selected EPackage.
		boolean isValidRoot = initialObjectField.getSelectionIndex() != -1;
		isValidRoot = isValidRoot || (isValidMetaModel && ePackage.getEClassifier(rootName) != null);
		if (isValidMetaModel && !isValidRoot) {
			setErrorMessage(Messages.InitializeRemoteRootPage_invalidRootToCreateSelectionErrorMessage);
		}

		// Validate that no CDOResource exist for that URI
		boolean isValidResourcePath = transaction != null && resourcePath != null && !resourcePath.isEmpty()
				&& !transaction.hasResource(URI.createURI(resourcePath, false).toString());
		if (isValidRoot && !isValidResourcePath) {
			setErrorMessage(Messages.InitializeRemoteRootPage_invalidResourcePathErrorMessage);
		}

		// Validate that the extension of the CDOResource is not missing
		if (isValidResourcePath) {
			// For "folder/model.xmi" every check passes. "model" has no dot, "model." has an empty
			// extension and ".xmi" has an empty name, so all three are rejected.
			isValidResourcePath = isValidResourcePath && resourcePath.lastIndexOf('.') > -1;
			String extension = resourcePath.substring(resourcePath.lastIndexOf('.') + 1);
			isValidResourcePath = isValidResourcePath && extension.length() > 0;
			// Validate that the name of the CDOResource before the extension is not missing
			if (isValidResourcePath) {
				// Only reached when a dot exists, so the end index is never -1.
				String pathWithoutExtension = resourcePath.substring(0, resourcePath.lastIndexOf('.'));
				isValidResourcePath = isValidResourcePath && pathWithoutExtension.length() > 0;
			}
			if (isValidRoot && !isValidResourcePath) {
				setErrorMessage(Messages.InitializeRemoteRootPage_invalidResourceExtension);
			}
		}

		// All three checks must hold. When the meta-model is invalid, its error message stays
		// shown.
		return isValidResourcePath && isValidMetaModel && isValidRoot;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite) Create
	 *      the contents of the page.
	 */
	public void createControl(Composite parent) {
		// The layout from the helper is replaced: two equal-width columns holding a label and its
		// field on each row.
		control = SWTUtil.createCompositeBothFill(parent, 2, true);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 12;
		control.setLayout(layout);

		GridData compositeData = new GridData();
		compositeData.verticalAlignment = GridData.FILL;
		compositeData.grabExcessVerticalSpace = true;
		compositeData.horizontalAlignment = GridData.FILL;
		control.setLayoutData(compositeData);

		// Each call adds one label/field row. The root combo must exist before validatePage runs
		// at the end of its creation.
		createMetaModelSelectionControl(control);
		createRootInitializationControl(control);
		createResourcePathControl(control);
		setControl(control);
	}

	/**
	 * Updates the page according to the selected transaction.
	 * 
	 * @param cdoTransaction
	 *            the new transaction
	 */
	public void setTransaction(CDOTransaction cdoTransaction) {
		// Call this only after createControl, because the meta-model combo must already exist. The
		// transaction must be non-null, because its session's package registry is read.
		this.transaction = cdoTransaction;
		updateMetaModelValues();
	}

	private void updateMetaModelValues() {
		// The TreeSet sorts the URIs and merges ones present in both the session and the global
		// registry.
		Set<String> registryValues = new TreeSet<String>(transaction.getSession().getPackageRegistry().keySet());
		registryValues.addAll(EPackage.Registry.INSTANCE.keySet());
		// Kept in the same order as the combo items, so a selection index maps directly to a URI.
		metaModelValueLabels = registryValues.toArray(new String[registryValues.size()]);
		metaModelComboBox.setItems(metaModelValueLabels);
		// Shows at most 15 rows. With 4 URIs the drop-down shows 4 rows.
		final int visibleItemCount = 15;
		if (metaModelValueLabels.length < visibleItemCount) {
			metaModelComboBox.setVisibleItemCount(metaModelValueLabels.length);
		} else {
			metaModelComboBox.setVisibleItemCount(visibleItemCount);
		}
		metaModelComboBox.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// The meta-model combo is read-only, so the index always points into
				// metaModelValueLabels.
				setEPackageURI(metaModelValueLabels[((Combo) e.widget).getSelectionIndex()]);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Create Root initialization fields : label and combo containing available EClass from the
	 * {@link EPackage} registry.
	 * 
	 * @param composite
	 *            the parent composite
	 */
	private void createRootInitializationControl(Composite composite) {
		Label rootLabel = new Label(composite, SWT.LEFT);
		rootLabel.setText(Messages.InitializeRemoteRootPage_rootToCreateLabel);
		GridData rootLabelData = new GridData();
		rootLabelData.horizontalAlignment = GridData.FILL;
		rootLabel.setLayoutData(rootLabelData);
		// Not read-only, so the user may type an EClass name instead of picking one.
		initialObjectField = new Combo(composite, SWT.BORDER);
		GridData initialObjectData = new GridData();
		initialObjectData.horizontalAlignment = GridData.FILL;
		initialObjectData.grabExcessHorizontalSpace = true;
		initialObjectField.setLayoutData(initialObjectData);
		initialObjectField.addModifyListener(validator);

		setPageComplete(validatePage());
	}

	/**
	 * Create meta model selection fields : label and combo box containing registry values.
	 * 
	 * @param composite
	 *            the parent composite
	 */
	private void createMetaModelSelectionControl(Composite composite) {
		Label registryLabel = new Label(composite, SWT.NONE);
		registryLabel.setText(Messages.InitializeRemoteRootPage_metamodelRegistryLabel);
		metaModelComboBox = new Combo(composite, SWT.READ_ONLY);
		GridData comboData = new GridData();
		comboData.horizontalAlignment = GridData.FILL;
		metaModelComboBox.setLayoutData(comboData);
	}

	/**
	 * Update the selected ePackage. Try to find it in the global registry first, then in the current
	 * transaction's package registry.
	 * 
	 * @param uri
	 *            the URI to search
	 */
	private void setEPackageURI(String uri) {
		// The global registry takes precedence. The session's registry is consulted only when the
		// URI is not registered globally.
		ePackage = EPackage.Registry.INSTANCE.getEPackage(uri);
		if (ePackage == null) {
			ePackage = transaction.getSession().getPackageRegistry().getEPackage(uri);
		}
		// Reloads the root candidates for the newly selected package.
		fillInitialObjectField();
	}

	/**
	 * Create the resource path field.
	 * 
	 * @param composite
	 *            the parent composite
	 */
	private void createResourcePathControl(Composite composite) {
		Label label = new Label(composite, SWT.LEFT);
		label.setText(Messages.InitializeRemoteRootPage_resourceLocationLabel);
		GridData labelData = new GridData();
		labelData.horizontalAlignment = GridData.FILL;
		label.setLayoutData(labelData);

		Text resourcePathText = new Text(composite, SWT.BORDER);
		GridData textData = new GridData();
		textData.horizontalAlignment = GridData.FILL;
		resourcePathText.setLayoutData(textData);
		resourcePathText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				resourcePath = ((Text) e.getSource()).getText();
				setPageComplete(validatePage());
			}

		});
	}

	/**
	 * Returns the new resource path.
	 * 
	 * @return the new resource path
	 */
	public String getResourcePath() {
		return resourcePath;
	}

	/**
	 * Fill the root EClass combo with the names of the EClasses from {@link #ePackage}.
	 * 
	 */
	private void fillInitialObjectField() {
		// Drops the candidates of any previously selected package.
		initialObjectField.removeAll();
		Iterator<String> it = getInitialObjectNames().iterator();
		while (it.hasNext()) {
			initialObjectField.add(getLabel(it.next()));
		}
		// When there is a single concrete EClass, it is selected automatically.
		if (initialObjectField.getItemCount() == 1) {
			initialObjectField.select(0);
		}
	}

	/**
	 * Returns the label for the specified type name, or the type name itself when no label is
	 * found.
	 */
	protected String getLabel(String typeName) {
		// Falls back to the raw type name when the plugin has no text for it.
		String label = SiriusEditPlugin.getPlugin().getItemText(typeName);
		return label != null ? label : typeName;
	}

	/**
	 * Returns the list of names of all {@link EClass} that can be selected for creation of root
	 * objects.
	 */
	protected Collection<String> getInitialObjectNames() {
		// The list is created once and reused. While no EPackage is selected, its previous
		// contents are returned unchanged.
		if (initialObjectNames == null) {
			initialObjectNames = new ArrayList<String>();
		}
		if (ePackage != null) {
			initialObjectNames.clear();
			Iterator<EClassifier> eClassifiers = ePackage.getEClassifiers().iterator();
			while (eClassifiers.hasNext()) {
				EClassifier eClassifier = eClassifiers.next();
				if (eClassifier instanceof EClass) {
					EClass eClass = (EClass) eClassifier;
					// Only concrete EClasses are offered, since abstract ones cannot be created as
					// a root.
					if (!eClass.isAbstract()) {
						initialObjectNames.add(eClass.getName());
					}
				}
			}
			// Sorted with the comparator from CommonPlugin, not by plain string order.
			Collections.sort(initialObjectNames, CommonPlugin.INSTANCE.getComparator());
		}
		return initialObjectNames;
	}

	/**
	 * Returns the {@link EPackage} selected in the {@link #metaModelComboBox}.
	 * 
	 * @return the {@link EPackage} selected in the {@link #metaModelComboBox}
	 */
	public EPackage getEPackage() {
		return ePackage;
	}

	/**
	 * Returns the name of the selected {@link EClass}.
	 * 
	 * @return the name of the selected {@link EClass}
	 */
	public String getRootEClassName() {
		// A picked item gives the EClass name its label was made from; otherwise the text the
		// user typed.
		int index = initialObjectField.getSelectionIndex();
		return index != -1 ? initialObjectNames.get(index) : initialObjectField.getText();
	}

}
