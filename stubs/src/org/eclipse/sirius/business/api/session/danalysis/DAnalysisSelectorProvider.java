/* Stand-in for Sirius' DAnalysisSelectorProvider (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session.danalysis;

/**
 * Gives the analysis selector of the sessions it provides for; contributed to the extension point
 * {@code org.eclipse.sirius.analysisSelectorProvider} (attribute {@code providerClass}).
 */
public interface DAnalysisSelectorProvider {

	/** Tells whether this provider gives the selector of the session. */
	boolean provides(DAnalysisSession session);

	/** Returns the selector of the session. */
	DAnalysisSelector getSelector(DAnalysisSession session);
}
