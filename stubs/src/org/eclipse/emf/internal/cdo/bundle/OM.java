/* Stand-in for CDO's internal OM class (not served by any registry). */
package org.eclipse.emf.internal.cdo.bundle;

import org.eclipse.net4j.util.om.OMBundle;
import org.eclipse.net4j.util.om.log.OMLogger;

/** The CDO client bundle and its logger. */
public final class OM {

	/** The CDO client bundle. */
	public static final OMBundle BUNDLE = new OMBundle("org.eclipse.emf.cdo"); //$NON-NLS-1$

	/** The logger of the CDO client. */
	public static final OMLogger LOG = BUNDLE.getLogger();

	private OM() {
	}
}
