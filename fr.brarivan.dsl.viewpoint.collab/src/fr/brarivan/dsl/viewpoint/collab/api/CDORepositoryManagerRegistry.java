package fr.brarivan.dsl.viewpoint.collab.api;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.business.api.session.Session;

/**
 * The repository managers: one for each repository configuration, and one for each session
 * resource, which each session of the resource works with.
 */
public final class CDORepositoryManagerRegistry {

	/**
	 * Keyed by getKey, so configurations with the same connection type, host location and
	 * repository name share one manager.
	 */
	private static final Map<String, CDORepositoryManager> MANAGERS = new ConcurrentHashMap<>();

	/** The managers of session resources: one for each session resource and repository. */
	private static final Set<CDORepositoryManager> SESSION_MANAGERS = ConcurrentHashMap.newKeySet();

	private static final Map<URI, CDORepositoryManager> MANAGERS_BY_SESSION_RESOURCE = new ConcurrentHashMap<>();

	private CDORepositoryManagerRegistry() {
	}

	/**
	 * Returns the manager of the repository, created on first use.
	 * 
	 * @param repositoryConfig
	 *            the repository
	 * @return the manager
	 */
	public static CDORepositoryManager getRepositoryManager(RepositoryConfig repositoryConfig) {
		// computeIfAbsent is atomic on a ConcurrentHashMap, so concurrent callers get the same
		// manager.
		return MANAGERS.computeIfAbsent(getKey(repositoryConfig), k -> new CDORepositoryManager(repositoryConfig));
	}

	private static String getKey(RepositoryConfig repositoryConfig) {
		return repositoryConfig.getConnectionType().getName() + "://" + repositoryConfig.getHostLocation() //$NON-NLS-1$
				+ "/" + repositoryConfig.getRepositoryName(); //$NON-NLS-1$
	}

	/**
	 * Returns the manager of the session resource on the repository, created on first use; without a
	 * session resource, the manager of the repository.
	 * 
	 * @param repositoryConfig
	 *            the repository
	 * @param sessionResource
	 *            the resource of a Sirius session, may be null
	 * @return the manager
	 */
	public static CDORepositoryManager getRepositoryManager(RepositoryConfig repositoryConfig, Resource sessionResource) {
		if (sessionResource == null) {
			return getRepositoryManager(repositoryConfig);
		}
		// The manager of a session resource is the one of the repository whose ID is the resource's URI (an ID
		// the connection wizard may hand on to the session it creates), else a new one.
		String id = sessionResource.getURI().toString();
		// Both the ID and the repository must match; the same resource on another repository gets
		// a manager of its own.
		CDORepositoryManager manager = SESSION_MANAGERS.stream().filter(m -> id.equals(m.getId())
				&& getKey(m.getRepositoryConfiguration()).equals(getKey(repositoryConfig))).findFirst().orElse(null);
		if (manager == null) {
			manager = new CDORepositoryManager(repositoryConfig);
			manager.setId(id);
			SESSION_MANAGERS.add(manager);
		}
		// Kept by URI so that a session that is not collaborative finds its manager; a later call
		// for the same URI replaces it.
		MANAGERS_BY_SESSION_RESOURCE.put(sessionResource.getURI(), manager);
		return manager;
	}

	/**
	 * Returns the manager a session works with.
	 * 
	 * @param session
	 *            the session, may be null
	 * @return the manager, or null when the session works with none
	 * @throws RepositoryConnectionException
	 *             when the manager of a collaborative session cannot be had
	 */
	public static CDORepositoryManager getRepositoryManager(Session session) throws RepositoryConnectionException {
		// A collaborative session knows its manager; any other session finds it only when its
		// resource went through the registry.
		if (session instanceof CollaborativeSession) {
			return ((CollaborativeSession) session).getRepositoryManager();
		}
		if (session != null && session.getSessionResource() != null) {
			return MANAGERS_BY_SESSION_RESOURCE.get(session.getSessionResource().getURI());
		}
		return null;
	}

	/**
	 * Returns the manager whose current session is the given CDO session.
	 * 
	 * @param cdoSession
	 *            the CDO session
	 * @return the manager, or null
	 */
	public static CDORepositoryManager getRepositoryManager(CDOSession cdoSession) {
		// Repository managers are searched before session resource managers.
		for (CDORepositoryManager manager : Stream.concat(MANAGERS.values().stream(), SESSION_MANAGERS.stream()).toList()) {
			if (manager.isCurrentCDOSession(cdoSession)) {
				return manager;
			}
		}
		return null;
	}
}
