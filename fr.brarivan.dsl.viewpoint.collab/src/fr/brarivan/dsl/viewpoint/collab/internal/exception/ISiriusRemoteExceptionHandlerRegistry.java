package fr.brarivan.dsl.viewpoint.collab.internal.exception;

import fr.brarivan.dsl.viewpoint.collab.api.exception.ISiriusRemoteExceptionHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The handlers of the repository server problems, by repository manager ID. The handler
 * registered without ID serves every repository that has none of its own.
 */
public final class ISiriusRemoteExceptionHandlerRegistry {

	/**
	 * Key of the generic handler. ConcurrentHashMap rejects null keys, so a null ID is stored
	 * under this key instead.
	 */
	private static final String ANY = ""; //$NON-NLS-1$

	private static final Map<String, ISiriusRemoteExceptionHandler> HANDLERS = new ConcurrentHashMap<>();

	private ISiriusRemoteExceptionHandlerRegistry() {
	}

	/**
	 * Registers a handler.
	 * 
	 * @param repositoryManagerId
	 *            the repository manager ID, or null for every repository
	 * @param handler
	 *            the handler
	 */
	public static void registerExceptionHandler(String repositoryManagerId, ISiriusRemoteExceptionHandler handler) {
		// A later registration for the same ID replaces the earlier one. A null handler throws
		// NullPointerException, because ConcurrentHashMap takes no null values.
		HANDLERS.put(repositoryManagerId == null ? ANY : repositoryManagerId, handler);
	}

	/**
	 * Returns the handler of a repository.
	 * 
	 * @param repositoryManagerId
	 *            the repository manager ID, or null for the generic handler
	 * @return the handler, or null when none is registered
	 */
	public static ISiriusRemoteExceptionHandler getExceptionHandler(String repositoryManagerId) {
		// A null ID is never looked up, because ConcurrentHashMap.get(null) throws. An ID with no
		// handler of its own falls back to the generic one.
		ISiriusRemoteExceptionHandler handler = repositoryManagerId == null ? null : HANDLERS.get(repositoryManagerId);
		return handler != null ? handler : HANDLERS.get(ANY);
	}
}
