/* Stand-in for Sirius' DialectManager (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.dialect;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.sirius.viewpoint.DRepresentation;

/** Works on representations whatever their dialect. */
public final class DialectManager {

	/** The manager. */
	public static final DialectManager INSTANCE = new DialectManager();

	private DialectManager() {
	}

	/** Refreshes a representation from its semantic elements: the stand-in's representations hold no computed elements. */
	public void refresh(DRepresentation representation, IProgressMonitor monitor) {
		// Nothing is computed from the semantic elements in the stand-in.
	}
}
