/* Stand-in for Sirius' RepresentationItemImpl (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views.common.item;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;

/** The Model Explorer's item of a representation. */
public class RepresentationItemImpl implements IAdaptable {

	private final DRepresentationDescriptor descriptor;

	/** Creates the item of the representation that the descriptor describes. */
	public RepresentationItemImpl(DRepresentationDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	/** Returns the descriptor of the representation. */
	public DRepresentationDescriptor getDRepresentationDescriptor() {
		return descriptor;
	}

	/** The items of the same representation are equal, so that the Model Explorer keeps its tree state over refreshes. */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof RepresentationItemImpl && ((RepresentationItemImpl) obj).descriptor == descriptor;
	}

	@Override
	public int hashCode() {
		return descriptor.hashCode();
	}

	/** Adapts to the descriptor as an EObject. */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter == EObject.class || adapter == DRepresentationDescriptor.class ? adapter.cast(descriptor) : null;
	}
}
