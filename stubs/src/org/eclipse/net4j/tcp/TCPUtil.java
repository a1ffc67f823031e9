/* Stand-in for Net4j's TCPUtil (not served by any registry). */
package org.eclipse.net4j.tcp;

import org.eclipse.net4j.connector.IConnector;

/** Creates TCP connectors. */
public final class TCPUtil {

	private TCPUtil() {
	}

	/**
	 * Returns a connector to the server at "host:port".
	 * 
	 * @throws IllegalArgumentException
	 *             when the description is not "host:port" with a numeric port
	 */
	public static IConnector getConnector(String description) {
		int colon = description == null ? -1 : description.lastIndexOf(':');
		if (colon <= 0) {
			throw new IllegalArgumentException("Invalid connector description: " + description); //$NON-NLS-1$
		}
		String host = description.substring(0, colon);
		int port;
		try {
			port = Integer.parseInt(description.substring(colon + 1));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid port: " + description.substring(colon + 1), e); //$NON-NLS-1$
		}
		// Holds host and port only; Net4j's connector connects.
		return new IConnector() {
			@Override
			public String getHost() {
				return host;
			}

			@Override
			public int getPort() {
				return port;
			}
		};
	}
}
