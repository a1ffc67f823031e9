/* Stand-in for Sirius' DefaultModelingProjectResourceListener (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.api.views.modelexplorerview.resourcelistener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.sirius.tools.api.SiriusPlugin;

/**
 * Listens to the workspace and hands the changes of modeling projects with an open session to a
 * {@link ResourceDeltaVisitor}. The listeners contributed to {@value #EXTENSION_POINT_ID} (attribute
 * {@code class}) replace this default one.
 */
public class DefaultModelingProjectResourceListener implements IResourceChangeListener {

	/** The extension point id. */
	public static final String EXTENSION_POINT_ID = "org.eclipse.sirius.ui.modelingprojectresourcelistener"; //$NON-NLS-1$

	private static List<IResourceChangeListener> installed;

	/** Adds the contributed listeners (or the default one) to the workspace, once. */
	public static synchronized void installContributedListeners() {
		if (installed != null || !Platform.isRunning()) {
			return;
		}
		installed = new ArrayList<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				installed.add((IResourceChangeListener) element.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException | ClassCastException e) {
				SiriusPlugin.getDefault().error("Cannot create the listener of " + element.getContributor().getName(), e); //$NON-NLS-1$
			}
		}
		if (installed.isEmpty()) {
			installed.add(new DefaultModelingProjectResourceListener());
		}
		for (IResourceChangeListener listener : installed) {
			ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
		}
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		if (event.getDelta() != null) {
			try {
				event.getDelta().accept(getResourceDeltaVisitor());
			} catch (CoreException e) {
				SiriusPlugin.getDefault().getLog().log(e.getStatus());
			}
		}
	}

	/** Returns the visitor of the changes. */
	protected ResourceDeltaVisitor getResourceDeltaVisitor() {
		return new ResourceDeltaVisitor();
	}
}
