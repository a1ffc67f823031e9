/* Stand-in for Sirius' ViewpointSelection (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.viewpoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.internal.session.danalysis.DAnalysisSessionImpl;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DView;
import org.eclipse.sirius.viewpoint.description.Viewpoint;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/** Lets the user choose the viewpoints of a session. */
public final class ViewpointSelection {

	private ViewpointSelection() {
	}

	/** Opens the viewpoint selection dialog on the session. */
	public static void openViewpointsSelectionDialog(Session session) {
		openViewpointsSelectionDialog(session, true);
	}

	/**
	 * Opens a dialog listing the viewpoints of the session's views, the selected ones checked, and selects the
	 * checked ones. No viewpoint registry is read here, so nothing opens when the session has no view. No
	 * representation is created whatever {@code createNewRepresentations} says: no renderer stands in.
	 */
	public static void openViewpointsSelectionDialog(Session session, boolean createNewRepresentations) {
		if (!(session instanceof DAnalysisSessionImpl)) {
			return;
		}
		DAnalysis analysis = ((DAnalysisSessionImpl) session).getMainAnalysis();
		Map<Viewpoint, DView> views = new LinkedHashMap<>();
		for (DAnalysis each : ((DAnalysisSessionImpl) session).allAnalyses()) {
			for (DView view : each.getOwnedViews()) {
				if (view.getViewpoint() != null) {
					views.putIfAbsent(view.getViewpoint(), view);
				}
			}
		}
		if (analysis == null || views.isEmpty()) {
			return;
		}
		Display.getDefault().syncExec(() -> {
			ListSelectionDialog dialog = new ListSelectionDialog(Display.getDefault().getActiveShell(),
					views.keySet(), ArrayContentProvider.getInstance(), new LabelProvider() {
						@Override
						public String getText(Object element) {
							return ((Viewpoint) element).getName();
						}
					}, "Select the viewpoints to use:"); //$NON-NLS-1$
			dialog.setTitle("Viewpoints Selection"); //$NON-NLS-1$
			List<Viewpoint> selected = new ArrayList<>();
			analysis.getSelectedViews().forEach(view -> selected.add(view.getViewpoint()));
			dialog.setInitialElementSelections(selected);
			if (dialog.open() == Window.OK) {
				session.getTransactionalEditingDomain().getCommandStack()
						.execute(new RecordingCommand(session.getTransactionalEditingDomain()) {
							@Override
							protected void doExecute() {
								analysis.getSelectedViews().clear();
								for (Object viewpoint : dialog.getResult()) {
									analysis.getSelectedViews().add(views.get(viewpoint));
								}
							}
						});
			}
		});
	}
}
