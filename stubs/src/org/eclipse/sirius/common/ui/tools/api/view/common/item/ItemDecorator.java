/* Stand-in for Sirius' ItemDecorator (Sirius is not served by any registry). */
package org.eclipse.sirius.common.ui.tools.api.view.common.item;

/** An item of the Model Explorer that stands for a wrapped object. */
public interface ItemDecorator {

	/** Returns the wrapped object. */
	Object getWrappedObject();
}
