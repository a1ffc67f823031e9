package fr.brarivan.dsl.viewpoint.collab.internal.util;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DView;

/**
 * Operations on collaborative sessions.
 */
public final class CollaborativeSessionUtil {

	private CollaborativeSessionUtil() {
	}

	/**
	 * Selects in the session the viewpoints that a remote representation set has selected.
	 * 
	 * @param session
	 *            the local session
	 * @param remoteAnalysis
	 *            the remote representation set
	 * @param monitor
	 *            the progress monitor
	 */
	public static void selectRemoteViewpointsSelection(CollaborativeSession session, DAnalysis remoteAnalysis,
			IProgressMonitor monitor) {
		session.getTransactionalEditingDomain().getCommandStack()
				.execute(new RecordingCommand(session.getTransactionalEditingDomain()) {
					@Override
					protected void doExecute() {
						// The session resource's first root is taken as the local analysis; an
						// empty session resource makes this throw.
						DAnalysis localAnalysis = (DAnalysis) session.getSessionResource().getContents().get(0);
						for (DView view : remoteAnalysis.getSelectedViews()) {
							// Views already selected are skipped; the remote ones are added after
							// the existing selection.
							if (!localAnalysis.getSelectedViews().contains(view)) {
								localAnalysis.getSelectedViews().add(view);
							}
						}
					}
				});
		// No progress is reported; the monitor is only marked done.
		monitor.done();
	}
}
