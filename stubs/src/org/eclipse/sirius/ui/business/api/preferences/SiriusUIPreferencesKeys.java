/* Stand-in for Sirius' SiriusUIPreferencesKeys (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.preferences;

/** The keys of the Sirius UI preferences, read by name in the Sirius edit plug-in's preference store. */
public enum SiriusUIPreferencesKeys {
	/** Whether an operation refused for permission reasons is shown to the user. */
	PREF_REACT_TO_PERMISSION_ISSUES_BY_GRAPHICAL_DISPLAY,
	/** Whether it is shown through the active editor's dialogs first. */
	PREF_DISPLAY_PERMISSION_ISSUES_THROUGH_DIALOG
}
