package fr.brarivan.dsl.viewpoint.collab.api.preferences;

/**
 * The collaborative preferences, stored under their name on the "fr.brarivan.dsl.viewpoint.collab"
 * node, with their initialization defaults.
 */
public enum CDOSiriusPreferenceKeys {

	/** Whether the log-in dialog offers to remember the credentials. */
	PREF_DISPLAY_AUTHENTICATION_REMEMBER_ME("true"), //$NON-NLS-1$

	/** Whether locks survive the session (durable locking). */
	PREF_ENABLE_DURABLE_LOCKING("false"), //$NON-NLS-1$

	/** Whether saving and committing are separate actions. */
	PREF_ENABLE_SAVE_AND_COMMIT_DECORELATION("false"), //$NON-NLS-1$

	/** Whether a description is asked for on commit. */
	PREF_ENABLE_DESCRIPTION_ON_COMMIT("false"), //$NON-NLS-1$

	/** Whether the no-write-permission decorator is shown. */
	PREF_DISPLAY_WRITE_PERMISSION_DECORATOR("true"), //$NON-NLS-1$

	/** Default of the project specific settings of a shared session. */
	PREF_ENABLE_PROJECT_SPECIFIC_SETTINGS_DEFAULT_VALUE("false"), //$NON-NLS-1$

	/** Alias of the default repository. */
	PREF_DEFAULT_REPOSITORY_ALIAS(""), //$NON-NLS-1$

	/** Whether changing a representation's location locks its semantic target. */
	PREF_LOCK_SEMANTIC_TARGET_AT_REPRESENTATION_LOCATION_CHANGE("false"), //$NON-NLS-1$

	/** The change filters activated in the commit history view. */
	PREF_COMMIT_INFO_VIEW_FILTER_ACTIVATION(""), //$NON-NLS-1$

	/** Host of the default repository. */
	PREF_DEFAULT_REPOSITORY_LOCATION("localhost"), //$NON-NLS-1$

	/** Port of the default repository. */
	PREF_DEFAULT_REPOSITORY_PORT("2036"), //$NON-NLS-1$

	/** Name of the default repository. */
	PREF_DEFAULT_REPOSITORY_NAME("repo1"), //$NON-NLS-1$

	/** Connection type of the default repository. */
	PREF_DEFAULT_CONNECTION_TYPE("TCP"), //$NON-NLS-1$

	/** Whether saving a shared session commits. */
	PREF_BY_DEFAULT_COMMIT_ON_SAVE("true"), //$NON-NLS-1$

	/** Whether the commit description is computed from the changes. */
	PREF_COMPUTE_COMMIT_DESCRITION("false"), //$NON-NLS-1$

	/** The preferred commit description participant. */
	PREF_PREFERRED_DESC_PARTICIPANT(""), //$NON-NLS-1$

	/** Whether a pre-filled commit description is used without asking. */
	PREF_AUTO_USE_PRE_FILLED_COMMIT_DESC("false"), //$NON-NLS-1$

	/** Whether explicit locks are released on commit. */
	PREF_RELEASE_EXPLICIT_LOCK_ON_COMMIT("false"); //$NON-NLS-1$

	/**
	 * Every value is held as text, whatever it means: booleans as "true" or "false", and the port
	 * as "2036".
	 */
	private final String initializationDefaultValue;

	/**
	 * A constant's name is its stored key, so renaming a constant changes the key and stored
	 * values are no longer found under it.
	 */
	CDOSiriusPreferenceKeys(String initializationDefaultValue) {
		this.initializationDefaultValue = initializationDefaultValue;
	}

	/**
	 * Returns the value of the preference when none is stored.
	 * 
	 * @return the default value
	 */
	public String getInitializationDefaultValue() {
		// The value is never null for these constants. An empty string marks a preference with no
		// default, which the initializer does not write.
		return initializationDefaultValue;
	}
}
