/*
 * Reports whether the commit history view, open on the first page of the first workbench window,
 * offers at least one filter.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.tester;

import fr.brarivan.dsl.viewpoint.collab.ui.api.views.CommitInfosView;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.views.CommitInfosViewFilterManager;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class IsCommitHistoryFilterEmptyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

		// Only this first page is searched, so the view open in any other window or page is not
		// found and the test gives false.
		IWorkbenchPage currentPage = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getPages()[0];

		IViewPart viewPart = currentPage.findView(CommitInfosView.ID);
		if (viewPart != null) {

			CommitInfosView commitInfosView = (CommitInfosView) viewPart;
			CommitInfosViewFilterManager commitInfoViewFilterManager = commitInfosView.getCommitInfoViewFilterManager();

			return !commitInfoViewFilterManager.getAvailableFilters().isEmpty();
		}

		return false;
	}

}
