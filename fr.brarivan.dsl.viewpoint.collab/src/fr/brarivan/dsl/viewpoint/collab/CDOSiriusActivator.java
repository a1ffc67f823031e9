package fr.brarivan.dsl.viewpoint.collab;

import fr.brarivan.dsl.viewpoint.collab.api.commit.description.CommitDescriptionProvider;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;

import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The activator of the collaborative modeling core. It gives access to the collaborative
 * preferences, stored on the "fr.brarivan.dsl.viewpoint.collab" node.
 */
public class CDOSiriusActivator extends Plugin {

	/** The plug-in identifier, also the node of the collaborative preferences. */
	public static final String PLUGIN_ID = "fr.brarivan.dsl.viewpoint.collab"; //$NON-NLS-1$

	/** Node, under the instance scope, of the durable locking areas by repository. */
	private static final String DURABLE_LOCKING_NODE = PLUGIN_ID + ".durableLocking"; //$NON-NLS-1$

	/**
	 * Set in start and cleared in stop; getDefault depends on these two writes.
	 */
	private static CDOSiriusActivator plugin;

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance, null when the bundle is not started
	 */
	public static CDOSiriusActivator getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Published only after super.start has completed.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null while the bundle is stopping.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the value of a collaborative preference, or its initialization default.
	 * 
	 * @param key
	 *            the preference
	 * @return the value
	 */
	public String getCollabPreference(CDOSiriusPreferenceKeys key) {
		return getCollabPreference(key, key.getInitializationDefaultValue());
	}

	/**
	 * Returns the value of a collaborative preference, or the given default when it has none.
	 * 
	 * @param key
	 *            the preference
	 * @param defaultValue
	 *            the value when none is stored
	 * @return the value
	 */
	public String getCollabPreference(CDOSiriusPreferenceKeys key, String defaultValue) {
		// The enum constant's name is the stored key, so renaming a constant loses its stored
		// value. The lookup goes through the default scope order, so a value missing from the
		// instance scope falls back to lower scopes, then to defaultValue.
		return Platform.getPreferencesService().getString(PLUGIN_ID, key.name(), defaultValue, null);
	}

	/**
	 * Returns a boolean collaborative preference.
	 * 
	 * @param key
	 *            the preference
	 * @return the value
	 */
	public boolean getBooleanCollabPreference(CDOSiriusPreferenceKeys key) {
		// parseBoolean gives false for anything but "true" in any case, including null.
		return Boolean.parseBoolean(getCollabPreference(key));
	}

	/**
	 * Stores a collaborative preference.
	 * 
	 * @param key
	 *            the preference
	 * @param value
	 *            the value; null removes it
	 */
	public void putCollabPreference(CDOSiriusPreferenceKeys key, String value) {
		// Writes go to the instance scope only. After a remove, reads fall back to the lower
		// scopes or to the default.
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(PLUGIN_ID);
		if (value == null) {
			node.remove(key.name());
		} else {
			node.put(key.name(), value);
		}
		// Flushed at once so that the value persists. If the flush fails, the error is only logged
		// and the value stays in memory.
		flush(node);
	}

	/**
	 * Stores a boolean collaborative preference.
	 * 
	 * @param key
	 *            the preference
	 * @param value
	 *            the value
	 */
	public void putBooleanCollabPreference(CDOSiriusPreferenceKeys key, boolean value) {
		putCollabPreference(key, Boolean.toString(value));
	}

	/**
	 * Returns the store of the durable locking areas, one key by repository, when durable locking
	 * is enabled.
	 * 
	 * @return the store, or empty when durable locking is disabled
	 */
	public Optional<IEclipsePreferences> getDurableLockingPreferenceStore() {
		// The flag is read on every call, so a change to it takes effect on the next call.
		if (getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING)) {
			return Optional.of(InstanceScope.INSTANCE.getNode(DURABLE_LOCKING_NODE));
		}
		return Optional.empty();
	}

	/** The registry of the commit description participants. */
	private final CommitDescriptionProvider commitDescriptionProvider = new CommitDescriptionProvider();

	/**
	 * Returns the registry of the commit description participants.
	 * 
	 * @return the commit description provider
	 */
	public CommitDescriptionProvider getCommitDescriptionProvider() {
		return commitDescriptionProvider;
	}

	/**
	 * Logs to this plug-in's log.
	 * 
	 * @param severity
	 *            the severity
	 * @param message
	 *            the message
	 * @param exception
	 *            the cause, may be null
	 */
	public void log(int severity, String message, Throwable exception) {
		getLog().log(new Status(severity, PLUGIN_ID, message, exception));
	}

	private void flush(IEclipsePreferences node) {
		try {
			node.flush();
		} catch (BackingStoreException e) {
			// The message of a BackingStoreException may be null.
			log(IStatus.ERROR, e.getMessage(), e);
		}
	}
}
