/* Stand-in for Sirius' ViewHelper (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.api.views;

import java.util.Collection;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.jface.action.IAction;
import org.eclipse.sirius.ui.tools.internal.views.ViewHelperImpl;

/** Helps the Model Explorer build its context menu from the registered extensions. */
public interface ViewHelper {

	/** The shared helper. */
	ViewHelper INSTANCE = new ViewHelperImpl();

	/** Returns the context menu actions of all the registered extensions. */
	Collection<IAction> getContextMenuActions();

	/** Creates an adapter factory that labels session and model objects. */
	AdapterFactory createAdapterFactory();
}
