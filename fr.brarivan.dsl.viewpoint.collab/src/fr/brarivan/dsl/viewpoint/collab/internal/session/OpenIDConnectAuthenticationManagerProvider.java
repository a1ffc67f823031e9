package fr.brarivan.dsl.viewpoint.collab.internal.session;

import fr.brarivan.dsl.viewpoint.collab.api.CDOAuthenticationManager;
import fr.brarivan.dsl.viewpoint.collab.common.user.protocol.OpenIDAuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

/**
 * Holds the authentication manager used for the repositories that sign their users in with
 * OpenID Connect.
 */
public final class OpenIDConnectAuthenticationManagerProvider {

	/**
	 * One manager for the whole application and every repository. It is null until set, and a
	 * later set replaces it for every caller.
	 */
	private static IOpenIDConnectAuthenticationManager authenticationManager;

	private OpenIDConnectAuthenticationManagerProvider() {
	}

	/**
	 * Sets the manager.
	 * 
	 * @param manager
	 *            the manager
	 */
	public static void setAuthenticationManager(IOpenIDConnectAuthenticationManager manager) {
		// Passing null clears the manager, and getAuthenticationManager then gives null.
		authenticationManager = manager;
	}

	/**
	 * Returns the manager.
	 * 
	 * @return the manager, or null when none is set
	 */
	public static IOpenIDConnectAuthenticationManager getAuthenticationManager() {
		return authenticationManager;
	}

	/**
	 * An authentication manager that signs the user in with OpenID Connect.
	 */
	public interface IOpenIDConnectAuthenticationManager extends CDOAuthenticationManager {

		/**
		 * Sets how the repository wants its users to sign in.
		 * 
		 * @param oidcInfo
		 *            the OpenID Connect information of the repository
		 */
		void setAuthenticationInfo(OpenIDAuthenticationInfo oidcInfo);

		/**
		 * Sets the repository to sign in to.
		 * 
		 * @param repositoryConfig
		 *            the repository
		 */
		void setRepositoryConfig(RepositoryConfig repositoryConfig);
	}
}
