/* Stand-in for Sirius' SiriusEditPlugin (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint.provider;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.sirius.tools.api.ui.UICallBack;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/** The Sirius edit plug-in: its images and its UI call-back. */
public final class SiriusEditPlugin {

	private static final Implementation PLUGIN = new Implementation();

	private SiriusEditPlugin() {
	}

	/** Returns the plug-in implementation. */
	public static Implementation getPlugin() {
		return PLUGIN;
	}

	/** The plug-in implementation. */
	public static final class Implementation {

		private UICallBack uiCallback = (title, message) -> Display.getDefault()
				.syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), title, message));

		/** Returns the call-back through which Sirius talks to the user. */
		public UICallBack getUiCallback() {
			return uiCallback;
		}

		/** Replaces the UI call-back. */
		public void setUiCallback(UICallBack uiCallback) {
			this.uiCallback = uiCallback;
		}

		/** Returns an image of the Sirius plug-ins, by path. */
		public static ImageDescriptor findImageDescriptor(String path) {
			return AbstractUIPlugin.imageDescriptorFromPlugin("stubs", path); //$NON-NLS-1$
		}
	}
}
