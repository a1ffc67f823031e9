/*
 * Adds a search box to a workbench toolbar and, on every edit, passes its whole text to the Commit
 * Infos view's filter. The view is looked up once, when the control is created; if it cannot be
 * found then, edits have no effect.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.views.CommitInfosView;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * Contributes a text filter box to the Commit Infos View.
 */
public class CommitHistoryFilterControl extends WorkbenchWindowControlContribution {
	private CommitInfosView commitInfosView;

	private Text text;

	/**
	 * Returns the composite that holds the text widget, the control made directly on the toolbar.
	 */
	protected Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		// Zero margins leave no gap around the text box inside the toolbar.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		text = new Text(composite, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		GridData findTextData = new GridData(SWT.FILL, SWT.LEFT, true, false);
		// The box takes the spare width but never gets narrower than 150 pixels.
		findTextData.minimumWidth = 150;
		text.setLayoutData(findTextData);
		text.setMessage(Messages.CommitHistoryFilterControl_message);
		text.setEditable(true);
		text.addModifyListener((e) -> {
			handleModified();
		});
		// Searches only the active page. If there is no active page, or the view found is of
		// another type, commitInfosView stays null.
		Optional.ofNullable(getWorkbenchWindow().getActivePage())
				.map(p -> p.findView(CommitInfosView.ID))
				.filter(CommitInfosView.class::isInstance).ifPresent((c) -> {
					commitInfosView = (CommitInfosView) c;
				});
		return composite;
	}

	private void handleModified() {
		if (commitInfosView != null) {
			this.commitInfosView.updateFilter(text.getText());
		}
	}

	@Override
	public void dispose() {
		// Once the reference is cleared, handleModified does nothing.
		this.commitInfosView = null;
		// Disposes the text only, if createControl ran.
		if (this.text != null) {
			this.text.dispose();
		}
		super.dispose();
	}

}
