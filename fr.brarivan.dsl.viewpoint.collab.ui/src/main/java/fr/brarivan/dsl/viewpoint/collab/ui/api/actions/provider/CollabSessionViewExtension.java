/*
 * Adds to a context menu the collaborative actions that apply to the Model Explorer's current
 * selection. Each call builds four fresh candidate actions and reads that view's selection from
 * the active window. It asks each candidate whether it applies, then gives each applicable one the
 * selection before returning it.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.CollabContextMenuAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.AddRemoteSemanticResourceAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.ConnectToRemoteResourceSetAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.ExportResourcesFromRepositoryAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.ImportLocalResourcesIntoRepositoryAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.sirius.ui.tools.api.views.SessionViewExtension;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Contributes the collaborative actions to the context menu of the Model Explorer. Each action
 * tells by itself whether it applies to the Model Explorer's selection; those that do are given it.
 */
public class CollabSessionViewExtension implements SessionViewExtension {

	/**
	 * Selection is read from this view by ID, whichever part is active.
	 */
	private static final String MODEL_EXPLORER_ID = "org.eclipse.sirius.ui.tools.views.model.explorer"; //$NON-NLS-1$

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends IAction> getContextMenuActions() {
		// Each candidate must implement CollabContextMenuAction, or the casts below throw
		// ClassCastException.
		List<Action> candidates = List.of(new AddRemoteSemanticResourceAction(),
				new ConnectToRemoteResourceSetAction(),
				new ExportResourcesFromRepositoryAction(Messages.CDOActionsFactory_exportResourceFromRepositoryActionLabel),
				new ImportLocalResourcesIntoRepositoryAction(Messages.CDOActionsFactory_importLocalResourceIntoRepositoryActionLabel));
		List<IAction> actions = new ArrayList<IAction>();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With no active window, for example off the UI thread, the selection stays null and no
		// action is offered.
		ISelection selection = window == null ? null : window.getSelectionService().getSelection(MODEL_EXPLORER_ID);
		// A null or non-structured selection skips the loop, so the returned list is empty.
		if (selection instanceof IStructuredSelection) {
			@SuppressWarnings("unchecked")
			List<Object> selected = ((IStructuredSelection) selection).toList();
			for (Action action : candidates) {
				if (((CollabContextMenuAction) action).isContextMenuActionFor(selected)) {
					((CollabContextMenuAction) action).setSelection(selected);
					actions.add(action);
				}
			}
		}
		// Empty when no candidate applies, so the menu gets nothing from this extension.
		return actions;
	}
}
