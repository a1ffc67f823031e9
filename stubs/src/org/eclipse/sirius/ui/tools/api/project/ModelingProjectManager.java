/* Stand-in for Sirius' ModelingProjectManager (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.api.project;

import org.eclipse.emf.common.util.URI;

/** Opens the sessions of modeling projects. */
public final class ModelingProjectManager {

	/** The manager. */
	public static final ModelingProjectManager INSTANCE = new ModelingProjectManager();

	private ModelingProjectManager() {
	}

	/** Forgets what is known of the representations file: the stand-in keeps nothing. */
	public void clearCache(URI representationsFileURI) {
		// Nothing is cached in the stand-in.
	}
}
