package fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.ConnectionType;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

/**
 * Builds repository configurations, from given parts or from the default repository preferences.
 */
public final class CDOConfigUtils {

	/** Separator between the host and the port of a host location. */
	private static final String HOST_PORT_SEPARATOR = ":"; //$NON-NLS-1$

	private CDOConfigUtils() {
	}

	/**
	 * Creates the configuration of the default repository, from the collaborative preferences.
	 * 
	 * @return the default repository configuration
	 */
	public static RepositoryConfig createDefaultRepositoryConfig() {
		CDOSiriusActivator activator = CDOSiriusActivator.getDefault();
		// Each value is read from the collaborative preferences. The defaults "localhost", "2036",
		// "repo1" and "TCP" come from CDOSiriusPreferenceKeys.
		return createRepositoryConfig(
				activator.getCollabPreference(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_LOCATION),
				activator.getCollabPreference(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_PORT),
				activator.getCollabPreference(CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_NAME),
				ConnectionType.get(activator.getCollabPreference(CDOSiriusPreferenceKeys.PREF_DEFAULT_CONNECTION_TYPE)));
	}

	/**
	 * Creates a repository configuration.
	 * 
	 * @param location
	 *            the host
	 * @param port
	 *            the port
	 * @param name
	 *            the repository name
	 * @param type
	 *            the connection type; when null, the configuration keeps its default type (TCP)
	 * @return the configuration, with the host location "location:port"
	 */
	public static RepositoryConfig createRepositoryConfig(String location, String port, String name,
			ConnectionType type) {
		RepositoryConfig config = new RepositoryConfig();
		// The parts are joined with no check: "localhost" and "2036" give "localhost:2036", while
		// a null port gives "localhost:null".
		config.setHostLocation(location + HOST_PORT_SEPARATOR + port);
		config.setRepositoryName(name);
		if (type != null) {
			config.setConnectionType(type);
		}
		return config;
	}
}
