/*
 * Action labelled with the filters message; running it makes the owning CommitInfosView open its
 * filter selection dialog and refresh the filter.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.views;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import org.eclipse.jface.action.Action;

public class SelectFiltersAction extends Action {
	private CommitInfosView commitInfosView;

	public SelectFiltersAction(CommitInfosView commitInfosView) {
		super(Messages.CommitInfosView_filters);
		this.commitInfosView = commitInfosView;
	}

	@Override
	public void run() {
		this.commitInfosView.openFilterSelectionDialogAndRefreshFilter();
	}
}
