/* Stand-in for Sirius' SessionPreferenceComponent (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.internal.preference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** The refresh settings of a session: project-specific or not, auto refresh, refresh at opening. */
public class SessionPreferenceComponent {

	private Button projectSpecific;

	private Button autoRefresh;

	private Button refreshAtOpening;

	private boolean projectSpecificValue;

	private boolean autoRefreshValue;

	private boolean refreshAtOpeningValue;

	/** Creates the check boxes; the two refresh ones are enabled by the project-specific one. */
	public Composite createComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		projectSpecific = check(composite, "Enable project specific settings", projectSpecificValue); //$NON-NLS-1$
		autoRefresh = check(composite, "Automatic refresh", autoRefreshValue); //$NON-NLS-1$
		refreshAtOpening = check(composite, "Do refresh on representation opening", refreshAtOpeningValue); //$NON-NLS-1$
		projectSpecific.addListener(SWT.Selection, e -> {
			projectSpecificValue = projectSpecific.getSelection();
			updateEnablement();
		});
		autoRefresh.addListener(SWT.Selection, e -> autoRefreshValue = autoRefresh.getSelection());
		refreshAtOpening.addListener(SWT.Selection, e -> refreshAtOpeningValue = refreshAtOpening.getSelection());
		updateEnablement();
		return composite;
	}

	private static Button check(Composite parent, String text, boolean value) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setSelection(value);
		return button;
	}

	private void updateEnablement() {
		autoRefresh.setEnabled(projectSpecificValue);
		refreshAtOpening.setEnabled(projectSpecificValue);
	}

	/** Tells whether the session has its own settings. */
	public boolean isProjectSpecificSettings() {
		return projectSpecificValue;
	}

	/** Sets whether the session has its own settings. */
	public void setProjectSpecificSettings(boolean value) {
		projectSpecificValue = value;
		if (projectSpecific != null) {
			projectSpecific.setSelection(value);
			updateEnablement();
		}
	}

	/** Tells whether representations refresh on each change. */
	public boolean isAutoRefresh() {
		return autoRefreshValue;
	}

	/** Sets whether representations refresh on each change. */
	public void setAutoRefresh(boolean value) {
		autoRefreshValue = value;
		if (autoRefresh != null) {
			autoRefresh.setSelection(value);
		}
	}

	/** Tells whether representations refresh when opened. */
	public boolean isRefreshAtOpening() {
		return refreshAtOpeningValue;
	}

	/** Sets whether representations refresh when opened. */
	public void setRefreshAtOpening(boolean value) {
		refreshAtOpeningValue = value;
		if (refreshAtOpening != null) {
			refreshAtOpening.setSelection(value);
		}
	}
}
