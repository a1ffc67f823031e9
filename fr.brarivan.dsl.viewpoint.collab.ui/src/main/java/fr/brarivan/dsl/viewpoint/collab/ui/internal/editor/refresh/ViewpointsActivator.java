package fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.cdo.CDOAdapter;
import org.eclipse.emf.cdo.CDODeltaNotification;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.diagram.DDiagram;
import org.eclipse.sirius.diagram.DiagramPackage;
import org.eclipse.sirius.diagram.description.Layer;
import org.eclipse.sirius.ui.business.api.viewpoint.ViewpointSelectionCallback;
import org.eclipse.sirius.ui.business.internal.commands.ChangeViewpointSelectionCommand;
import org.eclipse.sirius.viewpoint.description.RepresentationExtensionDescription;
import org.eclipse.sirius.viewpoint.description.Viewpoint;

/**
 * Activates {@link Viewpoint}s requested by another user by a DDiagram modification.
 * 
 */
public class ViewpointsActivator extends AdapterImpl implements CDOAdapter {

	/** The current session. */
	private Session session;

	/** The adapted {@link DDiagram}. */
	private DDiagram dDiagram;

	/**
	 * Constructor.
	 * 
	 * @param session
	 *            the session in which the operation is launch.
	 * @param dDiagram
	 *            the adapted {@link DDiagram}.
	 */
	public ViewpointsActivator(Session session, DDiagram dDiagram) {
		this.session = session;
		this.dDiagram = dDiagram;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.emf.common.notify.impl.AdapterImpl#notifyChanged(org.eclipse.emf.common.notify.Notification)
	 */
	public void notifyChanged(final Notification notification) {
		// Only CDO delta notifications count as remote, so the local user's own layer activations
		// never change their viewpoint selection here.
		if (this.isRemoteChange(notification)) {
			// Only additions to this diagram's activated layers qualify; removing a layer never
			// deselects a viewpoint.
			if (this.isLayerActivation(notification)) {
				List<Layer> remotelyActivatedLayers = this.getActivatedLayers(notification);

				Set<Viewpoint> viewpoints = this.getViewpointsFromLayer(remotelyActivatedLayers);
				if (!viewpoints.isEmpty()) {
					// Already selected viewpoints are dropped so the command only adds missing
					// ones. If all were already selected, no command runs.
					viewpoints.removeAll(this.session.getSelectedViewpoints(false));
					if (!viewpoints.isEmpty()) {
						// The empty set means no viewpoint is deselected.
						Command changeViewpointsSelectionCmd = new ChangeViewpointSelectionCommand(this.session, new ViewpointSelectionCallback(), viewpoints, Collections
								.<Viewpoint> emptySet(), new NullProgressMonitor());
						// Executed through the session's editing domain command stack so the
						// selection change runs as a command in that domain.
						this.session.getTransactionalEditingDomain().getCommandStack().execute(changeViewpointsSelectionCmd);
					}
				}
			}
		}
	}

	private Set<Viewpoint> getViewpointsFromLayer(List<Layer> remotelyActivatedLayers) {
		// LinkedHashSet keeps first-seen order and merges duplicates when several activated layers
		// belong to the same viewpoint.
		Set<Viewpoint> viewpoints = new LinkedHashSet<Viewpoint>();

		for (Layer activatedLayer : remotelyActivatedLayers) {
			// A viewpoint is found only when the layer sits in a
			// RepresentationExtensionDescription held directly by a Viewpoint; any other layer
			// contributes nothing.
			if (activatedLayer.eContainer() instanceof RepresentationExtensionDescription) {
				RepresentationExtensionDescription representationExtensionDescription = (RepresentationExtensionDescription) activatedLayer.eContainer();
				if (representationExtensionDescription.eContainer() instanceof Viewpoint) {
					Viewpoint viewpoint = (Viewpoint) representationExtensionDescription.eContainer();
					viewpoints.add(viewpoint);
				}
			}
		}
		return viewpoints;
	}

	private List<Layer> getActivatedLayers(Notification notification) {
		List<Layer> activatedLayers = new ArrayList<Layer>();
		Object newValue = notification.getNewValue();
		// ADD_MANY carries a list and ADD a single value; entries that are not Layers are skipped.
		if (newValue instanceof List<?>) {
			List<?> newValues = (List<?>) newValue;
			for (Object object : newValues) {
				if (object instanceof Layer) {
					Layer activatedLayer = (Layer) object;
					activatedLayers.add(activatedLayer);
				}
			}
		} else if (newValue instanceof Layer) {
			Layer activatedLayer = (Layer) newValue;
			activatedLayers.add(activatedLayer);
		}
		return activatedLayers;
	}

	/**
	 * Indicates if a notification is about a layer activation on the observed DDiagram.
	 * 
	 * @param notification
	 *            the notification to check.
	 * @return <code>true</code> if a layer was activated on the observed DDiagram,
	 *         <code>false</code> otherwise.
	 */
	private boolean isLayerActivation(Notification notification) {
		// For example, an ADD_MANY of two layers on this diagram's activated layers qualifies,
		// while the same addition on another DDiagram or another feature does not.
		boolean layerActivation = (notification.getEventType() == Notification.ADD || notification.getEventType() == Notification.ADD_MANY)
				&& this.dDiagram.equals(notification.getNotifier()) && notification.getFeature() == DiagramPackage.Literals.DDIAGRAM__ACTIVATED_LAYERS;
		return layerActivation;
	}

	/**
	 * Indicates if a notification was done in a transaction done through another session/view.
	 * 
	 * @param notification
	 *            the notification to check.
	 * @return <code>true</code> if the change was done in another session, <code>false</code> if
	 *         it's a local change or if it can't be known.
	 */
	private boolean isRemoteChange(Notification notification) {
		return notification instanceof CDODeltaNotification;
	}

}
