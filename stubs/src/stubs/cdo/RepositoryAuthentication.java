/*
 * Stand-in: asks the repository server stand-in how the users of a repository sign in (its "auth"
 * request), which a real server would tell through its own protocol.
 */
package stubs.cdo;

import java.util.Map;

import org.eclipse.net4j.connector.IConnector;

/** How a repository wants its users to sign in. */
public final class RepositoryAuthentication {

	private RepositoryAuthentication() {
	}

	/**
	 * Returns the sign-in settings of the repository: empty when users give a user and a password, else
	 * "flow" ("implicit" or "pkce") and the settings of that OpenID Connect flow.
	 * 
	 * @throws org.eclipse.emf.cdo.common.util.CDOException
	 *             when nothing answers at the connector's address
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getAuthenticationConfig(IConnector connector, String repositoryName) {
		try (ClientConnection connection = new ClientConnection(connector.getHost(), connector.getPort())) {
			return (Map<String, String>) connection.call("auth", repositoryName); //$NON-NLS-1$
		}
	}
}
