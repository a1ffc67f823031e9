/* Stand-in for Sirius' UISessionFactory (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.session.factory;

import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;

/**
 * Builds UI sessions; contributed through the extension point {@code org.eclipse.sirius.ui.uiSessionFactory}
 * (attribute {@code class}). The first contribution is used.
 */
public interface UISessionFactory {

	/** The extension point id. */
	String EXTENSION_POINT_ID = "org.eclipse.sirius.ui.uiSessionFactory"; //$NON-NLS-1$

	/** Returns a new UI session for the session. */
	IEditingSession createUISession(Session session);
}
