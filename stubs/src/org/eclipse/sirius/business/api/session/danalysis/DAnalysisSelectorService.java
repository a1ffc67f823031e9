/* Stand-in for Sirius' DAnalysisSelectorService (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session.danalysis;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.tools.api.SiriusPlugin;
import org.eclipse.sirius.viewpoint.DAnalysis;

/** Gives the analysis selector of a session. */
public final class DAnalysisSelectorService {

	/** The extension point of the selector providers. */
	public static final String EXTENSION_POINT_ID = "org.eclipse.sirius.analysisSelectorProvider"; //$NON-NLS-1$

	private DAnalysisSelectorService() {
	}

	/**
	 * Returns the selector of the first contributed provider that provides for the session; else a
	 * selector that keeps the first candidate, the session's main analysis.
	 */
	public static DAnalysisSelector getSelector(Session session) {
		if (session instanceof DAnalysisSession && Platform.isRunning()) {
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
				try {
					DAnalysisSelectorProvider provider = (DAnalysisSelectorProvider) element.createExecutableExtension("providerClass"); //$NON-NLS-1$
					if (provider.provides((DAnalysisSession) session)) {
						return provider.getSelector((DAnalysisSession) session);
					}
				} catch (CoreException e) {
					SiriusPlugin.getDefault().getLog().log(e.getStatus());
				}
			}
		}
		return (representation, candidates) -> {
			Iterator<DAnalysis> it = candidates.iterator();
			return it.hasNext() ? it.next() : null;
		};
	}
}
