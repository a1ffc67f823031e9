/* Stand-in for CDO's CDONet4jUtil (CDO is not served by any registry). */
package org.eclipse.emf.cdo.net4j;

import stubs.cdo.SessionConfiguration;

/** Creates the configurations of Net4j sessions. */
public final class CDONet4jUtil {

	private CDONet4jUtil() {
	}

	/** Returns a new session configuration. */
	public static CDONet4jSessionConfiguration createNet4jSessionConfiguration() {
		return new SessionConfiguration();
	}
}
