package fr.brarivan.dsl.viewpoint.collab.api;

import org.eclipse.net4j.util.security.IPasswordCredentialsProvider;

/**
 * Gives the credentials of the user to a repository connection, and hears of their failure.
 */
public interface CDOAuthenticationManager extends IPasswordCredentialsProvider {

	/**
	 * Called when the repository refused the credentials.
	 * 
	 * @param errorMsg
	 *            the reason
	 * @return true when new credentials are to be asked for
	 */
	boolean notifyAuthenticationFailed(String errorMsg);
}
