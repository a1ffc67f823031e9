/* Stand-in for Sirius' ViewpointPackageImpl (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.sirius.diagram.DDiagram;
import org.eclipse.sirius.viewpoint.BasicLabelStyle;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.DRepresentationElement;
import org.eclipse.sirius.viewpoint.DSemanticDecorator;
import org.eclipse.sirius.viewpoint.DView;
import org.eclipse.sirius.viewpoint.ViewpointPackage;
import org.eclipse.sirius.viewpoint.description.Viewpoint;

/** The sessions' model, built in code: analyses, views, representation descriptors and viewpoints. */
public class ViewpointPackageImpl extends EPackageImpl implements ViewpointPackage {

	/** The classes of the model. */
	public final EClass dAnalysis, dView, dSemanticDecorator, dRepresentationDescriptor, dRepresentation,
			dRepresentationElement, viewpoint;

	/** The references of the model. */
	public final EReference models, ownedViews, selectedViews, referencedAnalysis, viewpointOfView,
			ownedRepresentationDescriptors, target, representation, semanticElements;

	/** The names of descriptors and viewpoints. */
	public final EAttribute descriptorName, viewpointName;

	private ViewpointPackageImpl() {
		super(eNS_URI, new ViewpointFactoryImpl());
		setNsURI(eNS_URI);
		setName("viewpoint"); //$NON-NLS-1$
		setNsPrefix("viewpoint"); //$NON-NLS-1$
		dAnalysis = eClass("DAnalysis", DAnalysis.class, false); //$NON-NLS-1$
		dView = eClass("DView", DView.class, false); //$NON-NLS-1$
		dSemanticDecorator = eClass("DSemanticDecorator", DSemanticDecorator.class, true); //$NON-NLS-1$
		dRepresentationDescriptor = eClass("DRepresentationDescriptor", DRepresentationDescriptor.class, false); //$NON-NLS-1$
		dRepresentation = eClass("DRepresentation", DRepresentation.class, false); //$NON-NLS-1$
		dRepresentationElement = eClass("DRepresentationElement", DRepresentationElement.class, true); //$NON-NLS-1$
		viewpoint = eClass("Viewpoint", Viewpoint.class, false); //$NON-NLS-1$
		dRepresentationDescriptor.getESuperTypes().add(dSemanticDecorator);
		dRepresentationElement.getESuperTypes().add(dSemanticDecorator);
		EClass eObject = EcorePackage.Literals.EOBJECT;
		models = reference(dAnalysis, "models", eObject, true, false); //$NON-NLS-1$
		ownedViews = reference(dAnalysis, "ownedViews", dView, true, true); //$NON-NLS-1$
		selectedViews = reference(dAnalysis, "selectedViews", dView, true, false); //$NON-NLS-1$
		referencedAnalysis = reference(dAnalysis, "referencedAnalysis", dAnalysis, true, false); //$NON-NLS-1$
		viewpointOfView = reference(dView, "viewpoint", viewpoint, false, false); //$NON-NLS-1$
		ownedRepresentationDescriptors = reference(dView, "ownedRepresentationDescriptors", //$NON-NLS-1$
				dRepresentationDescriptor, true, true);
		target = reference(dSemanticDecorator, "target", eObject, false, false); //$NON-NLS-1$
		representation = reference(dRepresentationDescriptor, "representation", dRepresentation, false, false); //$NON-NLS-1$
		semanticElements = reference(dRepresentationElement, "semanticElements", eObject, true, false); //$NON-NLS-1$
		descriptorName = attribute(dRepresentationDescriptor);
		viewpointName = attribute(viewpoint);
		representationName = attribute(dRepresentation);
		// DDiagram is built into this package, under the viewpoint namespace URI. In Sirius it
		// belongs to the diagram package, which has its own namespace URI.
		dDiagram = eClass("DDiagram", DDiagram.class, false); //$NON-NLS-1$
		dDiagram.getESuperTypes().add(dRepresentation);
		dDiagram.getESuperTypes().add(dSemanticDecorator);
		// activatedLayers is typed EObject here, where Sirius types it to its Layer class.
		activatedLayers = reference(dDiagram, "activatedLayers", EcorePackage.Literals.EOBJECT, true, false); //$NON-NLS-1$
		basicLabelStyle = eClass("BasicLabelStyle", BasicLabelStyle.class, false); //$NON-NLS-1$
	}

	/** Builds the package and registers it. */
	public static ViewpointPackage init() {
		return new ViewpointPackageImpl();
	}

	@Override
	public EReference getDView_OwnedRepresentationDescriptors() {
		return ownedRepresentationDescriptors;
	}

	private EClass eClass(String name, Class<?> instanceClass, boolean isAbstract) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		eClass.setInstanceClass(instanceClass);
		eClass.setAbstract(isAbstract);
		getEClassifiers().add(eClass);
		return eClass;
	}

	private static EReference reference(EClass owner, String name, EClassifier type, boolean many, boolean containment) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		reference.setUpperBound(many ? -1 : 1);
		reference.setContainment(containment);
		owner.getEStructuralFeatures().add(reference);
		return reference;
	}

	private static EAttribute attribute(EClass owner) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName("name"); //$NON-NLS-1$
		attribute.setEType(EcorePackage.Literals.ESTRING);
		owner.getEStructuralFeatures().add(attribute);
		return attribute;
	}

	/** The name of representations. */
	public EAttribute representationName;

	/** The diagrams: representations of a semantic element. */
	public EClass dDiagram;

	/** The layers activated in a diagram. */
	public EReference activatedLayers;

	/** The styles of labels. */
	public EClass basicLabelStyle;
}
