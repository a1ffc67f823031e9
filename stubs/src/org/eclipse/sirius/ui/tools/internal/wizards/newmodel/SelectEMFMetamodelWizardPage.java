/* Stand-in for Sirius' SelectEMFMetamodelWizardPage (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.wizards.newmodel;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.viewpoint.provider.Messages;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/** Chooses a metamodel among the namespace URIs of a package registry, with a filter. */
public class SelectEMFMetamodelWizardPage extends WizardPage {

	private final EPackage.Registry registry;

	private final CreateEMFModelWizardDataModel dataModel;

	private final java.util.List<String> shown = new ArrayList<>();

	/** A page over the registry, writing its choice into the data model. */
	public SelectEMFMetamodelWizardPage(EPackage.Registry registry, CreateEMFModelWizardDataModel dataModel) {
		super("selectEMFMetamodelPage"); //$NON-NLS-1$
		this.registry = registry;
		this.dataModel = dataModel;
		setDescription(Messages.SelectEMFMetamodelWizardPage_description);
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		Text filter = new Text(composite, SWT.BORDER | SWT.SEARCH);
		filter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		List list = new List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		filter.addModifyListener(e -> fill(list, filter.getText()));
		list.addListener(SWT.Selection, e -> {
			int index = list.getSelectionIndex();
			EPackage ePackage = index < 0 ? null : registry.getEPackage(shown.get(index));
			dataModel.setSelectedPackage(ePackage);
			setPageComplete(ePackage != null);
		});
		fill(list, ""); //$NON-NLS-1$
		setControl(composite);
	}

	private void fill(List list, String filter) {
		shown.clear();
		String lower = filter.toLowerCase(Locale.ROOT);
		new ArrayList<>(registry.keySet()).stream().filter(uri -> uri.toLowerCase(Locale.ROOT).contains(lower)).sorted()
				.forEach(shown::add);
		list.setItems(shown.toArray(new String[0]));
	}
}
