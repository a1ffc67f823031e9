/* Stand-in for Sirius' MarkerUtil (Sirius is not served by any registry). */
package org.eclipse.sirius.common.tools.api.util;

import java.util.Optional;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/** Adds markers to workspace resources. */
public final class MarkerUtil {

	private MarkerUtil() {
	}

	/** Adds a marker of the type with the message and severity; empty when it cannot be added. */
	public static Optional<IMarker> addMarkerFor(IResource resource, String message, int severity, String type) {
		try {
			if (resource.isAccessible()) {
				IMarker marker = resource.createMarker(type);
				marker.setAttribute(IMarker.MESSAGE, message);
				marker.setAttribute(IMarker.SEVERITY, severity);
				return Optional.of(marker);
			}
		} catch (CoreException e) {
			// No marker.
		}
		return Optional.empty();
	}

	/** Sets an attribute of a marker, if it still exists. */
	public static void setAttribute(IMarker marker, String name, Object value) {
		try {
			marker.setAttribute(name, value);
		} catch (CoreException e) {
			// The marker is gone.
		}
	}
}
