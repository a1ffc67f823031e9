package fr.brarivan.dsl.viewpoint.collab.ui.api;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDOAuthenticationManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.internal.session.OpenIDConnectAuthenticationManagerProvider;
import fr.brarivan.dsl.viewpoint.collab.internal.exception.ISiriusRemoteExceptionHandlerRegistry;
import fr.brarivan.dsl.viewpoint.collab.ui.api.exception.UISiriusRemoteExceptionHandler;
import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider.CollabSessionViewExtension;
import fr.brarivan.dsl.viewpoint.collab.ui.credentials.DefaultCredentialsProvider;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.CollabErrorMessageProvider;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.credentials.oidc.OpenIDConnectCredentialProvider;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.credentials.oidc.code.OpenIDConnectCodeFlowSupport;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.image.CDOFileGetter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.internal.cdo.bundle.OM;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.net4j.util.om.log.EclipseLoggingBridge;
import org.eclipse.net4j.util.om.log.OMLogger;
import org.eclipse.sirius.common.tools.api.resource.FileProvider;
import org.eclipse.sirius.ui.business.internal.dialect.LogThroughActiveDialectEditorLogListener;
import org.eclipse.sirius.ui.tools.api.views.ViewHelper;
import org.eclipse.sirius.ui.tools.internal.views.ViewHelperImpl;
import org.eclipse.sirius.viewpoint.provider.SiriusEditPlugin;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * This is the Eclipse plug-in activator for CDO Sirius UI.
 * 
 */
public class CDOSiriusUIActivator extends EclipseUIPluginActivator {

	/**
	 * Plug-in identifier used as the status source by log(int, String, Exception), whatever the
	 * bundle's symbolic name is.
	 */
	public static final String ID = "fr.brarivan.dsl.viewpoint.collab.ui";

	public static final String DEFAULT_PAGE_ID = "fr.brarivan.dsl.viewpoint.collab.uiCollaborativeDefaultSessionEditorPage";

	/**
	 * System property read once, in start; only the exact value "true" turns on the invalidation
	 * error pop-up.
	 */
	private static final String DISPLAY_REMOTE_ISSUES_PROPERTY = "display_remote_issues";

	/** The shared instance. */
	private static CDOSiriusUIActivator instance;

	/** Cache of the images created from image descriptors. */
	private static Map<ImageDescriptor, Image> descriptorsToImages = new LinkedHashMap<ImageDescriptor, Image>();

	/**
	 * Created lazily by getPreferenceStore() on the same "fr.brarivan.dsl.viewpoint.collab" node that
	 * dynamicPreferences listens to.
	 */
	private IPreferenceStore preferenceStore;

	/**
	 * Non-null only from start to stop, and only when the display_remote_issues property was
	 * "true"; stop checks it for null to know whether a handler was registered.
	 */
	private EclipseLoggingBridge invalidationIssuesLogHandler;

	private DynamicCDOSiriusUIPreferences dynamicPreferences;

	/** Signs users in with the OpenID Connect authorization-code flow. */
	private final OpenIDConnectCodeFlowSupport openIDConnectCodeFlowSupport = new OpenIDConnectCodeFlowSupport();

	/** The constructor. */
	public CDOSiriusUIActivator() {
	}

	/** Returns the shared instance. */
	public static CDOSiriusUIActivator getDefault() {
		// Null until start reaches the end of its registrations, and null again after stop.
		return instance;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Reads the current decorator preference now and listens for later changes on the same
		// node as getPreferenceStore().
		dynamicPreferences = new DynamicCDOSiriusUIPreferences(InstanceScope.INSTANCE.getNode(CDOSiriusActivator.PLUGIN_ID));
		((ViewHelperImpl) ViewHelper.INSTANCE).addExtension(new CollabSessionViewExtension());

		// Disable decoration of CDO Objects in models explorer.
		IDecoratorManager decoratorMgr = PlatformUI.getWorkbench().getDecoratorManager();
		decoratorMgr.setEnabled("org.eclipse.emf.cdo.ui.CDOLabelDecorator", false);

		CDOAuthenticationManagerRegistry.registerAuthenticationManager("*", new DefaultCredentialsProvider());
		ISiriusRemoteExceptionHandlerRegistry.registerExceptionHandler(null, new UISiriusRemoteExceptionHandler());
		OpenIDConnectAuthenticationManagerProvider
				.setAuthenticationManager(new OpenIDConnectCredentialProvider());

		// override default file getter to return correct preview on collaborative projects' images.
		FileProvider.getDefault().registerFileGetter(new CDOFileGetter());

		// The shared instance is published only here, so getDefault() returns null while the
		// registrations above run.
		instance = this;
		// The property is read only here; changing it later has no effect until the bundle starts
		// again.
		addInvalidationLogHandler();

		// Undone in stop by resetErrorMessageProvider.
		LogThroughActiveDialectEditorLogListener.INSTANCE
				.setErrorMessageProvider(new CollabErrorMessageProvider());

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared first so that getDefault() and CDOSiriusUIPlugin return null during shutdown.
		instance = null;
		descriptorsToImages.values().forEach(Image::dispose);
		descriptorsToImages.clear();
		InstanceScope.INSTANCE.getNode(CDOSiriusActivator.PLUGIN_ID).removePreferenceChangeListener(dynamicPreferences);
		super.stop(context);
		// Runs after super.stop; it removes the CDO log handler only if start registered one.
		removeInvalidationLogHandler();

		LogThroughActiveDialectEditorLogListener.INSTANCE.resetErrorMessageProvider();
	}

	/**
	 * Get {@link Image} for given {@link ImageDescriptor}. Will ensure that the images are cached.
	 * 
	 * @param desc
	 *            the descriptor to retrieve image for
	 * @return the image
	 */
	public Image getImage(ImageDescriptor desc) {
		// The cache is static and keyed by descriptor, so equal descriptors share one image. A
		// null desc throws NullPointerException.
		if (!descriptorsToImages.containsKey(desc)) {
			descriptorsToImages.put(desc, desc.createImage());
		}
		return descriptorsToImages.get(desc);
	}

	/**
	 * Log given exception to this plug-in's log.
	 * 
	 * @param severity
	 *            the severity; one of <code>OK</code>, <code>ERROR</code>, <code>INFO</code>,
	 *            <code>WARNING</code>, or <code>CANCEL</code>
	 * 
	 * @param message
	 *            a human-readable message, localized to the current locale
	 * @param exception
	 *            a low-level exception, or <code>null</code> if not applicable
	 */
	public void log(int severity, String message, Exception exception) {

		// When the argument's static type is Exception, this overload is chosen over the Throwable
		// one in the superclass. The status always carries ID.
		IStatus status = new Status(severity, ID, message, exception);
		getLog().log(status);
	}

	/**
	 * Log given string in debug mode. System.out
	 * 
	 * @param severity
	 * @param message
	 */
	public void log(int severity, String message) {
		// Severity is ignored. The message goes to standard output only when
		// viewpoint.collab.debug is exactly "true". A SecurityException from reading the property
		// means nothing is printed.
		try {
			if ("true".equals(System.getProperty("viewpoint.collab.debug"))) {
				System.out.println(message);
			}
		} catch (SecurityException e) {
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#getPreferenceStore()
	 */
	@Override
	public IPreferenceStore getPreferenceStore() {
		// Scoped to "fr.brarivan.dsl.viewpoint.collab" rather than to ID, so it shares its values with
		// dynamicPreferences.
		if (preferenceStore == null) {
			preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, CDOSiriusActivator.PLUGIN_ID);
		}
		return preferenceStore;
	}

	/**
	 * Adds a listener on CDO Error messages in order to display a pop up for an error message
	 * indicating that there were errors during invalidation on the client. Only done when the
	 * system property "display_remote_issues" is set to "true".
	 */
	private void addInvalidationLogHandler() {
		boolean displayRemoteIssues = "true".equals(System.getProperty(DISPLAY_REMOTE_ISSUES_PROPERTY));
		if (displayRemoteIssues) {
			invalidationIssuesLogHandler = new EclipseLoggingBridge() {
				// Each throwable opens one dialog at most. The set keeps every reported throwable
				// for the handler's lifetime. Since a null throwable is stored like any other,
				// only the first such message without one shows a dialog.
				private Collection<Throwable> loggedThrowables = new LinkedHashSet<Throwable>();

				public void logged(OMLogger logger, OMLogger.Level level, String msg, Throwable t) {
					// Only messages starting with this exact text are handled; everything else
					// logged by CDO is ignored here.
					if (msg != null && msg.startsWith("An issue occured during invalidation")) {
						if (!loggedThrowables.contains(t)) {
							loggedThrowables.add(t);
							// The dialog is opened from a job scheduled 100 ms later, not from the
							// thread that logged.
							new Job(Messages.CDOSiriusUIActivator_invalidationErrorJobName) {
								@SuppressWarnings("synthetic-access")
								protected IStatus run(IProgressMonitor monitor) {
									Runnable openErrorRunnable = new Runnable() {
										public void run() {
											SiriusEditPlugin
													.getPlugin()
													.getUiCallback()
													.openError(
															Messages.CDOSiriusUIActivator_invalidationErrorTitle,
															Messages.CDOSiriusUIActivator_invalidationErrorMessage);
										}
									};
									// A job thread normally has no current Display, so the dialog
									// is posted to the UI thread. It runs directly only when this
									// thread already is the UI thread.
									if (Display.getCurrent() != null) {
										openErrorRunnable.run();
									} else {
										Display.getDefault().asyncExec(openErrorRunnable);
									}
									return Status.OK_STATUS;
								}
							}.schedule(100);
						}
					}
				}
			};
			// removeInvalidationLogHandler must pass this same instance to unregister it.
			OM.BUNDLE.getPlatform().addLogHandler(invalidationIssuesLogHandler);
		}
	}

	/**
	 * Removes the listener on CDO Error messages added by {@link #addInvalidationLogHandler()}, if
	 * any.
	 */
	private void removeInvalidationLogHandler() {
		// Null when the property was not "true" at start, or after an earlier removal, so a second
		// call does nothing.
		if (invalidationIssuesLogHandler != null) {
			OM.BUNDLE.getPlatform().removeLogHandler(invalidationIssuesLogHandler);
			invalidationIssuesLogHandler = null;
		}
	}

	/**
	 * Keeps the write-permission decorator preference in a field, updated on change, so readers
	 * need not query the node.
	 */
	public class DynamicCDOSiriusUIPreferences implements IEclipsePreferences.IPreferenceChangeListener {

		private IEclipsePreferences eclipsePreferences;

		private boolean displayWritePermissionDecorator;

		DynamicCDOSiriusUIPreferences(IEclipsePreferences eclipsePreferences) {
			this.eclipsePreferences = eclipsePreferences;
			this.eclipsePreferences.addPreferenceChangeListener(this);
			// When the node has no value, falls back to the key's initialization default, parsed
			// as a boolean.
			displayWritePermissionDecorator = this.eclipsePreferences.getBoolean(
					CDOSiriusPreferenceKeys.PREF_DISPLAY_WRITE_PERMISSION_DECORATOR.name(),
					Boolean.parseBoolean(CDOSiriusPreferenceKeys.PREF_DISPLAY_WRITE_PERMISSION_DECORATOR
							.getInitializationDefaultValue()));
		}

		public boolean isDisplayWritePermissionDecorator() {
			return displayWritePermissionDecorator;
		}

		/**
		 * Called for every change on the node; other keys are ignored.
		 */
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			if (CDOSiriusPreferenceKeys.PREF_DISPLAY_WRITE_PERMISSION_DECORATOR.name().equals(event.getKey())) {
				Object newValue = event.getNewValue();
				// Values arrive as strings. Boolean.parseBoolean ignores case, and any other text,
				// including an empty string, gives false.
				if (newValue instanceof String) {
					displayWritePermissionDecorator = Boolean.parseBoolean((String) newValue);
				} else if (newValue == null) {
					// A null new value means the key was removed, so the stored value is re-read,
					// falling back to the default.
					displayWritePermissionDecorator = eclipsePreferences.getBoolean(
							CDOSiriusPreferenceKeys.PREF_DISPLAY_WRITE_PERMISSION_DECORATOR.name(),
							Boolean.parseBoolean(CDOSiriusPreferenceKeys.PREF_DISPLAY_WRITE_PERMISSION_DECORATOR
									.getInitializationDefaultValue()));
				}
			}
		}

	}

	/**
	 * EMFPlugin giving access to the activator as resource locator.
	 * 
	 */
	public static class CDOSiriusUIPlugin extends EMFPlugin {

		/**
		 * Created when the class loads. It yields the activator only once start has set instance.
		 */
		public static final CDOSiriusUIPlugin INSTANCE = new CDOSiriusUIPlugin();

		public CDOSiriusUIPlugin() {
			// No delegate locators, so all resource lookups go to the activator.
			super(new ResourceLocator[] {});
		}

		/**
		 * @see org.eclipse.emf.common.EMFPlugin#getPluginResourceLocator()
		 */
		@Override
		public ResourceLocator getPluginResourceLocator() {
			// Null before start finishes and after stop.
			return instance;
		}

		/**
		 * Returns the singleton instance of the Eclipse plugin.
		 * 
		 * @return the singleton instance.
		 */
		public static CDOSiriusUIActivator getPlugin() {
			return instance;
		}

	}

	/**
	 * @return the support of the OpenID Connect authorization-code flow.
	 */
	public OpenIDConnectCodeFlowSupport getOpenIDConnectCodeFlowSupport() {
		return openIDConnectCodeFlowSupport;
	}

	/**
	 * @return the preference object for dynamic updates.
	 */
	public DynamicCDOSiriusUIPreferences getDynamicPreferences() {
		return dynamicPreferences;
	}
}
