/* Stand-in for Net4j's OMBundle (not served by any registry). */
package org.eclipse.net4j.util.om;

import org.eclipse.net4j.util.om.log.OMLogger;

/** A bundle known to the Net4j platform, with its logger. */
public final class OMBundle {

	private final String bundleID;

	private final OMLogger logger = (level, msg, t) -> OMPlatform.INSTANCE.log(getLogger(), level, msg, t);

	/** Creates the bundle with the given symbolic name. */
	public OMBundle(String bundleID) {
		this.bundleID = bundleID;
	}

	/** Returns the bundle's symbolic name. */
	public String getBundleID() {
		return bundleID;
	}

	/** Returns the platform of all bundles. */
	public OMPlatform getPlatform() {
		return OMPlatform.INSTANCE;
	}

	/** Returns the logger of this bundle. */
	public OMLogger getLogger() {
		return logger;
	}
}
