/* Stand-in for GMF's NotationPackage (GMF is not served by any registry). */
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

/** The features of the notation model: only the element a view shows. */
public interface NotationPackage {

	/** The features. */
	interface Literals {

		/** The element shown by a view. */
		EReference VIEW__ELEMENT = Builder.viewElement();
	}

	/** Builds the features. */
	final class Builder {

		private Builder() {
		}

		static EReference viewElement() {
			// View here belongs to no package, unlike GMF's.
			EClass view = EcoreFactory.eINSTANCE.createEClass();
			view.setName("View"); //$NON-NLS-1$
			EReference element = EcoreFactory.eINSTANCE.createEReference();
			element.setName("element"); //$NON-NLS-1$
			element.setEType(EcorePackage.Literals.EOBJECT);
			view.getEStructuralFeatures().add(element);
			return element;
		}
	}
}
