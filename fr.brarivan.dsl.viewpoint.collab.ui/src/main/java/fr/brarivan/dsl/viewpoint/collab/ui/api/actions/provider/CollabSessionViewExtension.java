package fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.AddRemoteSemanticResourceAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.ConnectToRemoteResourceSetAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.ExportResourcesFromRepositoryAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.ImportLocalResourcesIntoRepositoryAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.sirius.ui.tools.api.views.SessionViewExtension;

/**
 * Contributes the collaborative actions to the context menu of the Model Explorer. Each action
 * tells by itself whether it applies to the selection (CollabContextMenuAction.isContextMenuActionFor),
 * so new instances are given for each menu.
 */
public class CollabSessionViewExtension implements SessionViewExtension {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends IAction> getContextMenuActions() {
		List<IAction> actions = new ArrayList<IAction>();
		actions.add(new AddRemoteSemanticResourceAction());
		actions.add(new ConnectToRemoteResourceSetAction());
		actions.add(new ExportResourcesFromRepositoryAction(Messages.CDOActionsFactory_exportResourceFromRepositoryActionLabel));
		actions.add(new ImportLocalResourcesIntoRepositoryAction(
				Messages.CDOActionsFactory_importLocalResourceIntoRepositoryActionLabel));
		return actions;
	}
}
