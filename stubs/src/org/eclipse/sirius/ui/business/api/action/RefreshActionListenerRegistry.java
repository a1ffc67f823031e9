/* Stand-in for Sirius' RefreshActionListenerRegistry (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.action;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.sirius.viewpoint.DRepresentation;

/** The listeners of the refresh action. */
public final class RefreshActionListenerRegistry {

	/** The registry. */
	public static final RefreshActionListenerRegistry INSTANCE = new RefreshActionListenerRegistry();

	private final List<IRefreshActionListener> listeners = new CopyOnWriteArrayList<>();

	private RefreshActionListenerRegistry() {
	}

	/** Adds a listener. */
	public void addListener(IRefreshActionListener listener) {
		listeners.add(listener);
	}

	/** Removes a listener. */
	public void removeListener(IRefreshActionListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners that the refresh action is about to refresh the representation. */
	public void notifyRepresentationIsAboutToBeRefreshed(DRepresentation representation) {
		listeners.forEach(listener -> listener.notifyRepresentationIsAboutToBeRefreshed(representation));
	}
}
