package fr.brarivan.dsl.viewpoint.collab.api.exception;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;

/**
 * Handles the problems met with the repository server.
 */
public interface ISiriusRemoteExceptionHandler {

	/** Message when the credentials cannot be asked for while Eclipse starts. */
	String AUTHENTICATION_ERROR_ON_RESTART_MESSAGE = "The shared sessions could not be opened at start-up: authentication is required. Open them again."; //$NON-NLS-1$

	/** Message when the repository server cannot be reached. */
	String SERVER_NOT_REACHABLE_ERROR_MESSAGE = "The repository server cannot be reached."; //$NON-NLS-1$

	/**
	 * Called when authentication is needed while Eclipse starts, when no dialog can be shown.
	 * 
	 * @param message
	 *            the message for the user
	 */
	void handleAuthenticationOnEclipseRestart(String message);

	/**
	 * Called when the connection to the repository server of a manager is lost.
	 * 
	 * @param repositoryManager
	 *            the manager of the lost repository
	 */
	void handleRemoteServerDeactivation(CDORepositoryManager repositoryManager);
}
