/* Stand-in for CDO's CDONet4jSessionConfiguration (CDO is not served by any registry). */
package org.eclipse.emf.cdo.net4j;

import org.eclipse.net4j.connector.IConnector;
import org.eclipse.net4j.util.security.IPasswordCredentialsProvider;

/** What a session is opened with. */
public interface CDONet4jSessionConfiguration {

	/** Sets the transport to the server. */
	void setConnector(IConnector connector);

	/** Sets the name of the repository. */
	void setRepositoryName(String repositoryName);

	/** Sets the provider of the credentials. */
	void setCredentialsProvider(IPasswordCredentialsProvider credentialsProvider);

	/**
	 * Connects and opens the session.
	 * 
	 * @throws org.eclipse.emf.cdo.common.util.CDOException
	 *             when the server cannot be reached or has no such repository
	 * @throws org.eclipse.net4j.util.security.NotAuthenticatedException
	 *             when the credentials are refused
	 */
	CDONet4jSession openNet4jSession();
}
