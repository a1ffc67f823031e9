/* Stand-in for Net4j's IConnector (not served by any registry). */
package org.eclipse.net4j.connector;

/** The client end of a transport to a server. */
public interface IConnector {

	/** Returns the server's host name. */
	String getHost();

	/** Returns the server's port. */
	int getPort();
}
