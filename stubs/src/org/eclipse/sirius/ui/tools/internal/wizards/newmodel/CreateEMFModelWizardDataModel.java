/* Stand-in for Sirius' CreateEMFModelWizardDataModel (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.wizards.newmodel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/** What the new-model wizard pages choose: a metamodel and its root class. */
public class CreateEMFModelWizardDataModel {

	/** The property of the selected package. */
	public static final String SELECTED_PACKAGE_EVENT = "selectedPackage"; //$NON-NLS-1$

	/** The property of the selected root class. */
	public static final String SELECTED_ROOT_ELEMENT_EVENT = "selectedRootElement"; //$NON-NLS-1$

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	private EPackage selectedPackage;

	private EClass selectedRootElement;

	/** Listens to the choices. */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	/** Stops listening to the choices. */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	/** Returns the chosen metamodel, or null. */
	public EPackage getSelectedPackage() {
		return selectedPackage;
	}

	/** Chooses the metamodel; the root class is reset first, so listeners may choose one. */
	public void setSelectedPackage(EPackage selectedPackage) {
		setSelectedRootElement(null);
		EPackage old = this.selectedPackage;
		this.selectedPackage = selectedPackage;
		support.firePropertyChange(SELECTED_PACKAGE_EVENT, old, selectedPackage);
	}

	/** Returns the chosen root class, or null. */
	public EClass getSelectedRootElement() {
		return selectedRootElement;
	}

	/** Chooses the root class. */
	public void setSelectedRootElement(EClass selectedRootElement) {
		EClass old = this.selectedRootElement;
		this.selectedRootElement = selectedRootElement;
		support.firePropertyChange(SELECTED_ROOT_ELEMENT_EVENT, old, selectedRootElement);
	}
}
