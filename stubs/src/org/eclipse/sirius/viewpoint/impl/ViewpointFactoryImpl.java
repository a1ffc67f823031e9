/* Stand-in for Sirius' ViewpointFactoryImpl (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint.impl;

import org.eclipse.sirius.diagram.DDiagram;
import org.eclipse.sirius.diagram.description.Layer;
import org.eclipse.sirius.viewpoint.BasicLabelStyle;
import org.eclipse.sirius.viewpoint.UIState;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.lock.CDOLockState;
import org.eclipse.emf.cdo.common.revision.CDORevision;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.DView;
import org.eclipse.sirius.viewpoint.ViewpointPackage;
import org.eclipse.sirius.viewpoint.description.Viewpoint;

import stubs.cdo.ObjectWrapper;

/** Creates the objects of the sessions' model; their features are stored dynamically. */
public class ViewpointFactoryImpl extends EFactoryImpl {

	private static ViewpointPackageImpl pkg() {
		return (ViewpointPackageImpl) ViewpointPackage.eINSTANCE;
	}

	/**
	 * Only these seven classes get objects here, and any other class throws. The Sirius factory
	 * covers its whole package, and Sirius creates diagrams through the factory of its diagram
	 * package.
	 */
	@Override
	public EObject create(EClass eClass) {
		ViewpointPackageImpl p = pkg();
		if (eClass == p.dAnalysis) {
			return new DAnalysisImpl();
		} else if (eClass == p.dView) {
			return new DViewImpl();
		} else if (eClass == p.dRepresentationDescriptor) {
			return new DRepresentationDescriptorImpl();
		} else if (eClass == p.dRepresentation) {
			return new DRepresentationImpl();
		} else if (eClass == p.dDiagram) {
			return new DDiagramImpl();
		} else if (eClass == p.viewpoint) {
			return new ViewpointImpl();
		} else if (eClass == p.basicLabelStyle) {
			return createBasicLabelStyle();
		}
		throw new IllegalArgumentException("Not a concrete class of the viewpoint package: " + eClass.getName()); //$NON-NLS-1$
	}

	/** Creates an analysis. */
	public static DAnalysis createDAnalysis() {
		return new DAnalysisImpl();
	}

	/** Creates a view. */
	public static DView createDView() {
		return new DViewImpl();
	}

	/** Creates a representation descriptor. */
	public static DRepresentationDescriptor createDRepresentationDescriptor() {
		return new DRepresentationDescriptorImpl();
	}

	/**
	 * An object whose features are kept in dynamic settings. It is CDO-native, as the Sirius model of a
	 * collaborative product is: it answers the CDO questions itself (transient outside a repository).
	 */
	private static class ViewpointObject extends DynamicEObjectImpl implements CDOObject {

		ViewpointObject(EClass eClass) {
			super(eClass);
		}

		@SuppressWarnings("unchecked")
		<T> EList<T> list(EStructuralFeature feature) {
			return (EList<T>) eGet(feature);
		}

		@SuppressWarnings("unchecked")
		<T> T get(EStructuralFeature feature) {
			return (T) eGet(feature);
		}

		@Override
		public CDOID cdoID() {
			return (CDOID) ObjectWrapper.answer(this, "cdoID"); //$NON-NLS-1$
		}

		@Override
		public CDOView cdoView() {
			return (CDOView) ObjectWrapper.answer(this, "cdoView"); //$NON-NLS-1$
		}

		@Override
		public CDOState cdoState() {
			return (CDOState) ObjectWrapper.answer(this, "cdoState"); //$NON-NLS-1$
		}

		@Override
		public CDORevision cdoRevision() {
			return (CDORevision) ObjectWrapper.answer(this, "cdoRevision"); //$NON-NLS-1$
		}

		@Override
		public CDOLockState cdoLockState() {
			return (CDOLockState) ObjectWrapper.answer(this, "cdoLockState"); //$NON-NLS-1$
		}
	}

	private static final class DAnalysisImpl extends ViewpointObject implements DAnalysis {

		DAnalysisImpl() {
			super(pkg().dAnalysis);
		}

		@Override
		public EList<EObject> getModels() {
			return list(pkg().models);
		}

		@Override
		public EList<DView> getOwnedViews() {
			return list(pkg().ownedViews);
		}

		@Override
		public EList<DView> getSelectedViews() {
			return list(pkg().selectedViews);
		}

		@Override
		public EList<DAnalysis> getReferencedAnalysis() {
			return list(pkg().referencedAnalysis);
		}
	}

	private static final class DViewImpl extends ViewpointObject implements DView {

		DViewImpl() {
			super(pkg().dView);
		}

		@Override
		public Viewpoint getViewpoint() {
			return get(pkg().viewpointOfView);
		}

		@Override
		public void setViewpoint(Viewpoint viewpoint) {
			eSet(pkg().viewpointOfView, viewpoint);
		}

		@Override
		public EList<DRepresentationDescriptor> getOwnedRepresentationDescriptors() {
			return list(pkg().ownedRepresentationDescriptors);
		}
	}

	private static final class DRepresentationDescriptorImpl extends ViewpointObject
			implements DRepresentationDescriptor {

		DRepresentationDescriptorImpl() {
			super(pkg().dRepresentationDescriptor);
		}

		@Override
		public EObject getTarget() {
			return get(pkg().target);
		}

		@Override
		public void setTarget(EObject target) {
			eSet(pkg().target, target);
		}

		@Override
		public String getName() {
			return get(pkg().descriptorName);
		}

		@Override
		public void setName(String name) {
			eSet(pkg().descriptorName, name);
		}

		@Override
		public DRepresentation getRepresentation() {
			return get(pkg().representation);
		}

		@Override
		public void setRepresentation(DRepresentation representation) {
			eSet(pkg().representation, representation);
		}
	}

	private static class DRepresentationImpl extends ViewpointObject implements DRepresentation {

		/**
		 * The display state is a plain object held in a field, outside the model's features. In
		 * Sirius it is a model object held by the representation.
		 */
		private final UIState uiState = new UIState();

		DRepresentationImpl() {
			super(pkg().dRepresentation);
		}

		DRepresentationImpl(EClass eClass) {
			super(eClass);
		}

		@Override
		public String getName() {
			return get(pkg().representationName);
		}

		@Override
		public void setName(String name) {
			eSet(pkg().representationName, name);
		}

		@Override
		public UIState getUiState() {
			return uiState;
		}
	}

	private static final class ViewpointImpl extends ViewpointObject implements Viewpoint {

		ViewpointImpl() {
			super(pkg().viewpoint);
		}

		@Override
		public String getName() {
			return get(pkg().viewpointName);
		}

		@Override
		public void setName(String name) {
			eSet(pkg().viewpointName, name);
		}
	}

	/** Creates a diagram. */
	public static DDiagram createDDiagram() {
		return new DDiagramImpl();
	}

	private static final class DDiagramImpl extends DRepresentationImpl implements DDiagram {

		DDiagramImpl() {
			super(pkg().dDiagram);
		}

		@Override
		public EObject getTarget() {
			return get(pkg().target);
		}

		@Override
		public void setTarget(EObject target) {
			eSet(pkg().target, target);
		}

		@Override
		public EList<Layer> getActivatedLayers() {
			return list(pkg().activatedLayers);
		}
	}

	/** Creates a label style. */
	public static BasicLabelStyle createBasicLabelStyle() {
		return new BasicLabelStyleImpl();
	}

	private static final class BasicLabelStyleImpl extends ViewpointObject implements BasicLabelStyle {

		BasicLabelStyleImpl() {
			super(pkg().basicLabelStyle);
		}
	}
}
