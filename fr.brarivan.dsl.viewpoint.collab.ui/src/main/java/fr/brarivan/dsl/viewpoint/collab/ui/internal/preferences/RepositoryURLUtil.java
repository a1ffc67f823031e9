package fr.brarivan.dsl.viewpoint.collab.ui.internal.preferences;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.ConnectionType;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

/**
 * Manage the different values required to build a repository URL.
 */
public class RepositoryURLUtil {
    /** Separator between a port and server adress. Example: cdo.eclipse.org:2036 */
    public static final String SERVER_ADDRESS_PORT_SEPARATOR = ":";

    /**
     * Separator between a repository name and server adress and/or port. Example:
     * cdo.eclipse.org:2036/collaboration
     */
    public static final String HOST_LOCATION_NAME_SEPARATOR = "/";

    /**
     * Separator between a connection type and the rest of the URL. Example:
     * tcp://cdo.eclipse.org:2036/collaboration
     */
    public static final String CONNECTION_TYPE_SERVER_ADDRESS_SEPARATOR = "://";

    private String url;

    private String location;

    private int port;

    private String name;

    private ConnectionType connectionType;

    /**
     * Constructor.
     * 
     * @param url
     *            {@link String} contains a full repository URL.
     */
    public RepositoryURLUtil(String url) {
        this.url = url;
        String[] strings = url.split(CONNECTION_TYPE_SERVER_ADDRESS_SEPARATOR);
        connectionType = ConnectionType.getByName(strings[0]);
        strings = strings[1].split(HOST_LOCATION_NAME_SEPARATOR);
        // Only exactly one "/" after the host yields a name; no slash or more than one slash
        // leaves the name empty.
        if (strings.length == 2) {
            name = strings[1];
        } else {
            name = ""; //$NON-NLS-1$
        }
        strings = strings[0].split(SERVER_ADDRESS_PORT_SEPARATOR);
        location = strings[0];
        // A port that is not a number throws NumberFormatException.
        port = Integer.valueOf(strings[1]);
    }

    /**
     * Constructor.
     * 
     * @param location
     *            {@link String} adress of your server
     * @param port
     *            {@link String} port of your server
     * @param name
     *            {@link String} name of your repository
     * @param connection
     *            {@link ConnectionType} type of your connection.
     */
    public RepositoryURLUtil(String location, String port, String name,
            ConnectionType connection) {
        this.location = location;
        this.port = Integer.valueOf(port);
        this.name = name;
        this.connectionType = connection;
        this.url = createURL();
    }

    /**
     * Constructor.
     * 
     * @param location
     *            {@link String} adress of your server.
     * @param port
     *            {@link int} port of your server.
     * @param name
     *            {@link String} name of your repository.
     * @param connection
     *            {@link ConnectionType} type of your connection.
     */
    public RepositoryURLUtil(String location, int port, String name,
            ConnectionType connection) {
        this(location, String.valueOf(port), name, connection);
    }

    /**
     * Constructor.
     * 
     * @param repository
     *            {@link RepositoryConfig}
     */
    public RepositoryURLUtil(RepositoryConfig repository) {
        // The host location has to be "location:port"; the port part is read as an integer.
        String[] hostLocation = repository.getHostLocation().split(
                SERVER_ADDRESS_PORT_SEPARATOR);
        this.location = hostLocation[0];
        this.port = Integer.valueOf(hostLocation[1]);
        this.name = repository.getRepositoryName();
        this.connectionType = repository.getConnectionType();
        this.url = createURL();
    }

    private String createURL() {
        StringBuilder uri = new StringBuilder();
        uri.append(getType().getName());
        uri.append(CONNECTION_TYPE_SERVER_ADDRESS_SEPARATOR);
        uri.append(getLocation());
        uri.append(SERVER_ADDRESS_PORT_SEPARATOR);
        uri.append(getPort());
        uri.append(HOST_LOCATION_NAME_SEPARATOR);
        uri.append(getName());
        return uri.toString();
    }

    /**
     * Return the URL.
     * 
     * @return {@link String} repository URL.
     */
    public String getURL() {
        if (url == null) {
            url = createURL();
        }
        return url;
    }

    /**
     * Return the location.
     * 
     * @return {@link String} location.
     */
    public String getLocation() {
        return location;
    }

    /**
     * Return the port.
     * 
     * @return {@link int} port.
     */
    public int getPort() {
        return port;
    }

    /**
     * Return the name.
     * 
     * @return {@link String} repository name.
     */
    public String getName() {
        return name;
    }

    /**
     * Return the type of the connection to the server.
     * 
     * @return {@link ConnectionType} the connection to the server.
     */
    public ConnectionType getType() {
        return connectionType;
    }
}
