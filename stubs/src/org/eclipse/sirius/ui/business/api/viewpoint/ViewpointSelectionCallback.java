/* Stand-in for Sirius' ViewpointSelectionCallback (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.viewpoint;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.sirius.business.internal.session.danalysis.DAnalysisSessionImpl;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DView;
import org.eclipse.sirius.viewpoint.description.Viewpoint;
import org.eclipse.sirius.viewpoint.impl.ViewpointFactoryImpl;

/** Selects and deselects viewpoints in a session: a view for each selected viewpoint in the main analysis. */
public class ViewpointSelectionCallback {

	/** Selects a viewpoint. */
	public void selectViewpoint(Viewpoint viewpoint, DAnalysisSessionImpl session, IProgressMonitor monitor) {
		DAnalysis analysis = session.getMainAnalysis();
		DView view = analysis.getOwnedViews().stream().filter(v -> v.getViewpoint() == viewpoint).findFirst().orElse(null);
		if (view == null) {
			view = ViewpointFactoryImpl.createDView();
			view.setViewpoint(viewpoint);
			analysis.getOwnedViews().add(view);
		}
		if (!analysis.getSelectedViews().contains(view)) {
			analysis.getSelectedViews().add(view);
		}
	}

	/** Deselects a viewpoint. */
	public void deselectViewpoint(Viewpoint viewpoint, DAnalysisSessionImpl session, IProgressMonitor monitor) {
		session.getMainAnalysis().getSelectedViews().removeIf(v -> v.getViewpoint() == viewpoint);
	}
}
