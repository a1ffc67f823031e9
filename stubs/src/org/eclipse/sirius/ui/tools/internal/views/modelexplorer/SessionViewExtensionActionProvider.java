/* Stand-in: puts the actions of the Sirius session view extensions in the Model Explorer stand-in's menu. */
package org.eclipse.sirius.ui.tools.internal.views.modelexplorer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.sirius.ui.tools.api.views.ViewHelper;
import org.eclipse.ui.navigator.CommonActionProvider;

/**
 * Adds to the context menu the actions that the registered session view extensions give when the
 * menu is about to show, the enabled ones only (an extension knows the selection from the view).
 */
public class SessionViewExtensionActionProvider extends CommonActionProvider {

	@Override
	public void fillContextMenu(IMenuManager menu) {
		for (IAction action : ViewHelper.INSTANCE.getContextMenuActions()) {
			if (action.isEnabled()) {
				menu.add(action);
			}
		}
	}
}
