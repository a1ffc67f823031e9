/*
 * Stand-in: the CDO client stand-in's session configuration, which opens sessions on the
 * repository server stand-in.
 */
package stubs.cdo;

import org.eclipse.emf.cdo.net4j.CDONet4jSession;
import org.eclipse.emf.cdo.net4j.CDONet4jSessionConfiguration;
import org.eclipse.net4j.connector.IConnector;
import org.eclipse.net4j.util.security.IPasswordCredentials;
import org.eclipse.net4j.util.security.IPasswordCredentialsProvider;

/** Opens a session with a connector, a repository name and credentials. */
public final class SessionConfiguration implements CDONet4jSessionConfiguration {

	private IConnector connector;

	private String repositoryName;

	private IPasswordCredentialsProvider credentialsProvider;

	@Override
	public void setConnector(IConnector connector) {
		this.connector = connector;
	}

	@Override
	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	@Override
	public void setCredentialsProvider(IPasswordCredentialsProvider credentialsProvider) {
		this.credentialsProvider = credentialsProvider;
	}

	@Override
	public CDONet4jSession openNet4jSession() {
		ClientConnection connection = new ClientConnection(connector.getHost(), connector.getPort());
		try {
			IPasswordCredentials credentials = credentialsProvider == null ? null : credentialsProvider.getCredentials();
			String user = credentials == null ? null : credentials.getUserID();
			String password = credentials == null ? null : new String(credentials.getPassword());
			Object[] opened = (Object[]) connection.call("open", repositoryName, user, password); //$NON-NLS-1$
			return SessionImpl.opened(new SessionImpl(connection, (Integer) opened[0], user, (String) opened[1], (Long) opened[2]));
		} catch (RuntimeException e) {
			connection.close();
			throw e;
		}
	}
}
