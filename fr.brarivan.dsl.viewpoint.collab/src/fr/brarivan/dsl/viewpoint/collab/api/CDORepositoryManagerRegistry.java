package fr.brarivan.dsl.viewpoint.collab.api;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.business.api.session.Session;

/**
 * The repository managers: one for each repository configuration, and the one each session
 * resource works with.
 */
public final class CDORepositoryManagerRegistry {

	private static final Map<String, CDORepositoryManager> MANAGERS = new ConcurrentHashMap<>();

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
		String key = repositoryConfig.getConnectionType().getName() + "://" + repositoryConfig.getHostLocation() //$NON-NLS-1$
				+ "/" + repositoryConfig.getRepositoryName(); //$NON-NLS-1$
		return MANAGERS.computeIfAbsent(key, k -> new CDORepositoryManager(repositoryConfig));
	}

	/**
	 * Returns the manager of the repository, and makes it the one of the session resource.
	 * 
	 * @param repositoryConfig
	 *            the repository
	 * @param sessionResource
	 *            the resource of a Sirius session, may be null
	 * @return the manager
	 */
	public static CDORepositoryManager getRepositoryManager(RepositoryConfig repositoryConfig, Resource sessionResource) {
		CDORepositoryManager manager = getRepositoryManager(repositoryConfig);
		if (sessionResource != null) {
			MANAGERS_BY_SESSION_RESOURCE.put(sessionResource.getURI(), manager);
			manager.setId(sessionResource.getURI().toString());
		}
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
		for (CDORepositoryManager manager : MANAGERS.values()) {
			if (manager.isCurrentCDOSession(cdoSession)) {
				return manager;
			}
		}
		return null;
	}
}
