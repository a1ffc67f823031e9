package fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.sirius.ui.tools.api.views.SessionViewExtension;

/**
 * Contributes the collaborative actions to the context menu of the Model Explorer. Each action
 * tells by itself whether it applies to the selection.
 */
public class CollabSessionViewExtension implements SessionViewExtension {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends IAction> getContextMenuActions() {
		List<IAction> actions = new ArrayList<IAction>();
		return actions;
	}
}
