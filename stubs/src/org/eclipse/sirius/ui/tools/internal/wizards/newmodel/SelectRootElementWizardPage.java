/* Stand-in for Sirius' SelectRootElementWizardPage (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.wizards.newmodel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.viewpoint.provider.Messages;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/** Chooses the root class of the new model among the concrete classes of the chosen metamodel. */
public class SelectRootElementWizardPage extends WizardPage implements PropertyChangeListener {

	/** The page's composite, one column wide. */
	protected Composite container;

	private final CreateEMFModelWizardDataModel dataModel;

	private final List<EClass> shown = new ArrayList<>();

	private org.eclipse.swt.widgets.List list;

	/** A page writing its choice into the data model. */
	public SelectRootElementWizardPage(CreateEMFModelWizardDataModel dataModel) {
		super("selectRootElementPage"); //$NON-NLS-1$
		this.dataModel = dataModel;
		setDescription(Messages.SelectRootElementWizardPage_description);
	}

	@Override
	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		list = new org.eclipse.swt.widgets.List(container, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		list.addListener(SWT.Selection, e -> {
			int index = list.getSelectionIndex();
			dataModel.setSelectedRootElement(index < 0 ? null : shown.get(index));
		});
		fill(dataModel.getSelectedPackage());
		setControl(container);
	}

	/** Lists the classes of a newly chosen metamodel and selects the first one. */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (CreateEMFModelWizardDataModel.SELECTED_PACKAGE_EVENT.equals(event.getPropertyName()) && list != null
				&& !list.isDisposed()) {
			fill((EPackage) event.getNewValue());
		}
	}

	private void fill(EPackage ePackage) {
		shown.clear();
		if (ePackage != null) {
			ePackage.getEClassifiers().stream().filter(EClass.class::isInstance).map(EClass.class::cast)
					.filter(c -> !c.isAbstract() && !c.isInterface()).forEach(shown::add);
		}
		list.setItems(shown.stream().map(EClass::getName).toArray(String[]::new));
		if (!shown.isEmpty()) {
			list.select(0);
			dataModel.setSelectedRootElement(shown.get(0));
		}
	}
}
