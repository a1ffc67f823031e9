package fr.brarivan.dsl.viewpoint.collab.api.preferences;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Puts the initialization defaults of the collaborative preferences in the default scope, so that
 * preference stores on the "fr.brarivan.dsl.viewpoint.collab" node show and restore them. An empty
 * default is left out: the stores give an empty string anyway, and a reader can still tell that
 * such a preference was never stored.
 */
public class CDOSiriusPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IEclipsePreferences node = DefaultScope.INSTANCE.getNode(CDOSiriusActivator.PLUGIN_ID);
		for (CDOSiriusPreferenceKeys key : CDOSiriusPreferenceKeys.values()) {
			// Empty defaults are never written, so the default scope has no key for the alias, the
			// view filters or the preferred participant.
			if (!key.getInitializationDefaultValue().isEmpty()) {
				// The key is the constant's name, for example "PREF_DEFAULT_REPOSITORY_PORT" with
				// the value "2036".
				node.put(key.name(), key.getInitializationDefaultValue());
			}
		}
	}
}
