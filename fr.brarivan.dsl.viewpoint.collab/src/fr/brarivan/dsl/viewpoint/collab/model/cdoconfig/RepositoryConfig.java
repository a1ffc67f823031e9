package fr.brarivan.dsl.viewpoint.collab.model.cdoconfig;

/**
 * Where a repository is: its name, its host location ("host:port") and its connection type.
 */
public class RepositoryConfig {

	private String repositoryName;

	private String hostLocation;

	/**
	 * Defaults to TCP, so a new configuration gives "tcp". After setConnectionType(null),
	 * getNet4JProtocol throws NullPointerException.
	 */
	private ConnectionType connectionType = ConnectionType.TCP;

	/**
	 * Returns the repository name.
	 * 
	 * @return the name
	 */
	public String getRepositoryName() {
		return repositoryName;
	}

	/**
	 * Sets the repository name.
	 * 
	 * @param repositoryName
	 *            the name
	 */
	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	/**
	 * Returns the host location, "host:port".
	 * 
	 * @return the host location
	 */
	public String getHostLocation() {
		return hostLocation;
	}

	/**
	 * Sets the host location, "host:port".
	 * 
	 * @param hostLocation
	 *            the host location
	 */
	public void setHostLocation(String hostLocation) {
		this.hostLocation = hostLocation;
	}

	/**
	 * Returns the connection type.
	 * 
	 * @return the connection type
	 */
	public ConnectionType getConnectionType() {
		return connectionType;
	}

	/**
	 * Sets the connection type.
	 * 
	 * @param connectionType
	 *            the connection type
	 */
	public void setConnectionType(ConnectionType connectionType) {
		this.connectionType = connectionType;
	}

	/**
	 * Returns the Net4j protocol of the connection type ("tcp", "ssl").
	 * 
	 * @return the protocol
	 */
	public String getNet4JProtocol() {
		// Gives the name, not the literal: "ssl", not "SSL".
		return connectionType.getName();
	}
}
