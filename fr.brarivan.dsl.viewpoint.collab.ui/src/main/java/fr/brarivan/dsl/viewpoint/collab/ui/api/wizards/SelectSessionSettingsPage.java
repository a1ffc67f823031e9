package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.business.internal.preference.SessionPreferenceComponent;
import org.eclipse.swt.widgets.Composite;

/**
 * This page allow the user to select the behavior of the session.
 * This page is shown when a session will be opened or migrated.
 */
public class SelectSessionSettingsPage extends WizardPage {

	/**
	 * The preferences component.
	 */
	protected SessionPreferenceComponent component;
	
	/**
	 * Constructor.
	 */
	public SelectSessionSettingsPage() {
		super("selectPreferences");
		setDescription(Messages.SelectSessionSettingsPage_description);
	}

	/**
	 * Create the control.
	 * {@inheritDoc}
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		component = new SessionPreferenceComponent();
		Composite composite = component.createComposite(parent);
		// initialize() writes to the component, so it must run after the component is created.
		initialize();
		setControl(composite);
	}
	
	protected void initialize() {
		// Project-specific settings start from the collab preference default. Refresh at opening
		// and auto refresh always start off.
		boolean enableProjectSpecificSettings = CDOSiriusActivator.getDefault()
				.getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_PROJECT_SPECIFIC_SETTINGS_DEFAULT_VALUE);
		component.setProjectSpecificSettings(enableProjectSpecificSettings);
		component.setRefreshAtOpening(false);
		component.setAutoRefresh(false);
	}
	
	@Override
	public boolean isPageComplete() {
		// Always complete, so the wizard can finish without the user changing anything here.
		return true;
	}
	
	/**
	 * Save the preferences on a sirius session.
	 * @param session The session on which save the preferences.
	 */
	public void savePreferences(Session session) {
		// This needs createControl to have run first. Refresh settings are written to the session
		// only when project-specific settings are checked.
		if (component.isProjectSpecificSettings()) {
			session.getSiriusPreferences().setAutoRefresh(component.isAutoRefresh());
			session.getSiriusPreferences().setRefreshOnRepresentationOpening(component.isRefreshAtOpening());
		}
	}

	/**
	 * Method use to display errors in the page.
	 * @param message The message to display.
	 */
	public void displayError(final String message) {
		final WizardPage page = this;
		// With no shell or display, the message is dropped. syncExec blocks the caller until the
		// message is set on the UI thread.
		if (getShell() != null && getShell().getDisplay() != null) {
			getShell().getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {
					page.setErrorMessage(message);
				}
			});
		}
	}

}
