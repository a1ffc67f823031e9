/* Stand-in for Sirius' ViewpointPackage (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.sirius.viewpoint.impl.ViewpointPackageImpl;

/** The package of the sessions' model, built in code. */
public interface ViewpointPackage extends EPackage {

	/** The namespace URI of the package. */
	String eNS_URI = "http://www.eclipse.org/sirius/1.1.0"; //$NON-NLS-1$

	/** The package. */
	ViewpointPackage eINSTANCE = ViewpointPackageImpl.init();

	/** Returns the containment of representation descriptors in a view. */
	EReference getDView_OwnedRepresentationDescriptors();

	/** The features of the package. */
	interface Literals {

		/** The semantic target of a decorator. */
		EReference DSEMANTIC_DECORATOR__TARGET = ((ViewpointPackageImpl) eINSTANCE).target;

		/** The semantic elements of a representation element. */
		EReference DREPRESENTATION_ELEMENT__SEMANTIC_ELEMENTS = ((ViewpointPackageImpl) eINSTANCE).semanticElements;
	}
}
