/* Stand-in for Sirius' SessionFactory (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session.factory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.sirius.business.api.session.Session;

/**
 * Creates sessions; contributed through the extension point {@code org.eclipse.sirius.sessionFactory}
 * (attribute {@code class}). The {@link org.eclipse.sirius.business.api.session.SessionManager} asks each
 * contribution in turn and uses the default session when all return null.
 */
public interface SessionFactory {

	/** The extension point id. */
	String EXTENSION_POINT_ID = "org.eclipse.sirius.sessionFactory"; //$NON-NLS-1$

	/** Returns a new, unopened session on the representations file, or null to leave it to others. */
	Session createSession(URI sessionResourceURI, IProgressMonitor monitor) throws CoreException;
}
