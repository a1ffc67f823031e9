/* Stand-in for Sirius' ChangeViewpointSelectionCommand (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.internal.commands;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.internal.session.danalysis.DAnalysisSessionImpl;
import org.eclipse.sirius.ui.business.api.viewpoint.ViewpointSelectionCallback;
import org.eclipse.sirius.viewpoint.description.Viewpoint;

/** Selects and deselects viewpoints in a session. */
public class ChangeViewpointSelectionCommand extends RecordingCommand {

	private final Session session;

	private final ViewpointSelectionCallback callback;

	private final Set<Viewpoint> selected;

	private final Set<Viewpoint> deselected;

	private final IProgressMonitor monitor;

	/** Creates the command. */
	public ChangeViewpointSelectionCommand(Session session, ViewpointSelectionCallback callback, Set<Viewpoint> newSelectedViewpoints,
			Set<Viewpoint> newDeselectedViewpoints, IProgressMonitor monitor) {
		super(session.getTransactionalEditingDomain(), "Change viewpoints selection"); //$NON-NLS-1$
		this.session = session;
		this.callback = callback;
		this.selected = newSelectedViewpoints;
		this.deselected = newDeselectedViewpoints;
		this.monitor = monitor;
	}

	@Override
	protected void doExecute() {
		if (session instanceof DAnalysisSessionImpl) {
			deselected.forEach(viewpoint -> callback.deselectViewpoint(viewpoint, (DAnalysisSessionImpl) session, monitor));
			selected.forEach(viewpoint -> callback.selectViewpoint(viewpoint, (DAnalysisSessionImpl) session, monitor));
		}
	}
}
