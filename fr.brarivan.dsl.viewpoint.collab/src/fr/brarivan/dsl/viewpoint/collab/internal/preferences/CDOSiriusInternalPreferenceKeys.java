package fr.brarivan.dsl.viewpoint.collab.internal.preferences;

/**
 * The internal collaborative preferences, stored under their name on the
 * "fr.brarivan.dsl.viewpoint.collab" node, with their initialization defaults.
 */
public enum CDOSiriusInternalPreferenceKeys {

	/**
	 * Whether the automatic refresh of an open editor also follows the semantic elements associated
	 * with its elements, not only their targets.
	 */
	PREF_AUTOMATIC_REFRESH_WITH_ASSOCIATED_SEMANTIC_ELEMENTS("false"); //$NON-NLS-1$

	/**
	 * The default as the text the preference node stores; each constant gets it once and it never
	 * changes.
	 */
	private final String initializationDefaultValue;

	CDOSiriusInternalPreferenceKeys(String initializationDefaultValue) {
		this.initializationDefaultValue = initializationDefaultValue;
	}

	/**
	 * Returns the default value of the preference.
	 * 
	 * @return the default value
	 */
	public String getInitializationDefaultValue() {
		return initializationDefaultValue;
	}
}
