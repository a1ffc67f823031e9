package fr.brarivan.dsl.viewpoint.collab.api.exception;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IStatus;

/**
 * Handles the problems met with the repository server by logging them. It keeps the repositories
 * whose loss is being reported, until the report is done.
 */
public class DefaultSiriusRemoteExceptionHandler implements ISiriusRemoteExceptionHandler {

	/** The repositories whose loss is being reported. */
	protected final Set<CDORepositoryManager> repositoriesWithConnectionPending = ConcurrentHashMap.newKeySet();

	@Override
	public void handleAuthenticationOnEclipseRestart(String message) {
		// The message is logged as given, with no exception attached.
		CDOSiriusActivator.getDefault().log(IStatus.ERROR, message, null);
	}

	@Override
	public void handleRemoteServerDeactivation(CDORepositoryManager repositoryManager) {
		// The manager is recorded before the log call in a concurrent set, so other threads can
		// add or look it up at the same time. Adding the same manager twice keeps one entry.
		repositoriesWithConnectionPending.add(repositoryManager);
		CDOSiriusActivator.getDefault().log(IStatus.ERROR, SERVER_NOT_REACHABLE_ERROR_MESSAGE, null);
	}
}
