/* Stand-in for the Sirius session view extension type (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.api.views;

import java.util.Collection;

import org.eclipse.jface.action.IAction;

/** Contributes actions to the context menu of the Model Explorer. */
public interface SessionViewExtension {

	/** Returns the actions to offer in the Model Explorer's context menu. */
	Collection<? extends IAction> getContextMenuActions();
}
