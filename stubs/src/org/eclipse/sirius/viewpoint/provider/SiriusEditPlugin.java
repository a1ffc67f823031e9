/* Stand-in for Sirius' SiriusEditPlugin (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint.provider;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.sirius.tools.api.ui.UICallBack;
import org.eclipse.sirius.ui.business.api.preferences.SiriusUIPreferencesKeys;
import org.eclipse.sirius.ui.business.internal.dialect.LogThroughActiveDialectEditorLogListener;
import org.eclipse.sirius.ui.tools.internal.views.modelexplorer.resourcelistener.ISessionFileLoadingListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/** The Sirius edit plug-in: its images and its UI call-back. */
public final class SiriusEditPlugin {

	/**
	 * The instance is built when the class loads, so getPlugin never gives null here; in Sirius it
	 * is made when the bundle starts.
	 */
	private static final Implementation PLUGIN = new Implementation();

	private SiriusEditPlugin() {
	}

	/** Returns the plug-in implementation. */
	public static Implementation getPlugin() {
		return PLUGIN;
	}

	/** Starts the Sirius UI with the bundle of the stand-ins: the permission issues logged are shown to the user. */
	public static final class Activator implements BundleActivator {

		@Override
		public void start(BundleContext context) {
			Platform.addLogListener(LogThroughActiveDialectEditorLogListener.INSTANCE);
		}

		@Override
		public void stop(BundleContext context) {
			Platform.removeLogListener(LogThroughActiveDialectEditorLogListener.INSTANCE);
		}
	}

	/** The plug-in implementation. */
	public static final class Implementation {

		private UICallBack uiCallback = (title, message) -> Display.getDefault()
				.syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), title, message));

		private final Set<ISessionFileLoadingListener> sessionFileLoadingListeners = new CopyOnWriteArraySet<>();

		/** Returns the listeners told when a modeling project's session is loaded; the set can be changed. */
		public Set<ISessionFileLoadingListener> getSessionFileLoadingListeners() {
			return sessionFileLoadingListeners;
		}

		/** Returns the image of the descriptor, cached by JFace, or null. */
		public Image getImage(ImageDescriptor descriptor) {
			return descriptor == null ? null : JFaceResources.getResources().create(descriptor);
		}

		/** Returns the label of a model type: its name. */
		public String getItemText(String typeName) {
			return typeName;
		}

		private IPreferenceStore preferenceStore;

		/** Returns the store of the Sirius UI preferences (instance scope, node "org.eclipse.sirius.ui"). */
		public synchronized IPreferenceStore getPreferenceStore() {
			if (preferenceStore == null) {
				preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "org.eclipse.sirius.ui"); //$NON-NLS-1$
				preferenceStore.setDefault(SiriusUIPreferencesKeys.PREF_REACT_TO_PERMISSION_ISSUES_BY_GRAPHICAL_DISPLAY.name(), true);
				preferenceStore.setDefault(SiriusUIPreferencesKeys.PREF_DISPLAY_PERMISSION_ISSUES_THROUGH_DIALOG.name(), true);
			}
			return preferenceStore;
		}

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
