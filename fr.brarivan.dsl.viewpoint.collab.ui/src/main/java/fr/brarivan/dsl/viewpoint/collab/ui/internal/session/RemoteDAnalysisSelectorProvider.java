package fr.brarivan.dsl.viewpoint.collab.ui.internal.session;

import fr.brarivan.dsl.viewpoint.collab.internal.session.SessionHelper;

import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSelector;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSelectorProvider;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSession;

/**
 * Gives shared sessions, those that use a representation set of a repository, the
 * {@link RemoteDAnalysisSelector}; contributed to {@code org.eclipse.sirius.analysisSelectorProvider}.
 */
public class RemoteDAnalysisSelectorProvider implements DAnalysisSelectorProvider {

    @Override
    public boolean provides(DAnalysisSession session) {
        // Returning false leaves sessions that are not shared to other providers.
        return SessionHelper.isSharedSession(session);
    }

    @Override
    public DAnalysisSelector getSelector(DAnalysisSession session) {
        // The selector holds no state, so a new one per call is enough.
        return new RemoteDAnalysisSelector();
    }
}
