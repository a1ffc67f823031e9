package fr.brarivan.dsl.viewpoint.collab.api;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The authentication managers by repository name; "*" stands for any repository.
 */
public final class CDOAuthenticationManagerRegistry {

	/** The key of the manager used for the repositories that have none of their own. */
	public static final String ANY_REPOSITORY = "*"; //$NON-NLS-1$

	/**
	 * Concurrent map, because registration and lookup may happen on different threads. It rejects
	 * null names and managers.
	 */
	private static final Map<String, CDOAuthenticationManager> MANAGERS = new ConcurrentHashMap<>();

	private CDOAuthenticationManagerRegistry() {
	}

	/**
	 * Registers the manager of a repository.
	 * 
	 * @param repositoryName
	 *            the repository name, or "*"
	 * @param manager
	 *            the manager
	 */
	public static void registerAuthenticationManager(String repositoryName, CDOAuthenticationManager manager) {
		// Registering the same name again replaces the earlier manager.
		MANAGERS.put(repositoryName, manager);
	}

	/**
	 * Returns the manager of the repository, or the one registered for "*".
	 * 
	 * @param repositoryConfig
	 *            the repository
	 * @return the manager, or null
	 */
	public static CDOAuthenticationManager getAuthenticationManager(RepositoryConfig repositoryConfig) {
		CDOAuthenticationManager manager = MANAGERS.get(repositoryConfig.getRepositoryName());
		// The "*" manager is used only when the repository has none of its own.
		return manager != null ? manager : MANAGERS.get(ANY_REPOSITORY);
	}
}
