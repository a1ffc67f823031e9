/*
 * Feeds the filter providers declared on an extension point into a CommitInfosViewFilterManager.
 * Construction registers this listener and then reads the extensions already present; extensions
 * added later arrive through added. For each configuration element, the "class" attribute is
 * instantiated and only ICommitHistoryTreeViewerFiltersProvider results are handed to the manager.
 * Removals are ignored, so a provider stays in the manager once added. dispose unregisters the
 * listener and drops the manager.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import fr.brarivan.dsl.viewpoint.collab.ui.api.views.ICommitHistoryTreeViewerFiltersProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.sirius.tools.api.SiriusPlugin;

public class CommitHistoryFiltersProviderRegistryListener implements IRegistryEventListener {
	/**
	 * {@link ICommitHistoryTreeViewerFiltersProvider} extension point's ID.
	 */
	public static final String FILTER_PROVIDERS_EXTENSION_POINT = "fr.brarivan.dsl.viewpoint.collab.ui.filterProviders"; //$NON-NLS-1$

	/**
	 * The attribute to retrieve from the class implementing the
	 * {@link ICommitHistoryTreeViewerFiltersProvider} in the extension point.
	 */
	private static final String FILTER_PROVIDERS_CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

	private CommitInfosViewFilterManager commitInfoViewFilterManager;

	public CommitHistoryFiltersProviderRegistryListener(CommitInfosViewFilterManager commitInfoViewFilterManager) {
		this.commitInfoViewFilterManager = commitInfoViewFilterManager;
		init();
	}

	public void init() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Registration comes before the first scan, so an extension added while the scan runs
		// still reaches added.
		registry.addListener(this, FILTER_PROVIDERS_EXTENSION_POINT);
		parseInitialContributions();
	}

	public void added(IExtension[] extensions) {
		for (IExtension extension : extensions) {
			parseExtension(extension);
		}
	}

	public void added(IExtensionPoint[] extensionPoints) {
	}

	/**
	 * Providers from removed extensions are not taken out of the manager.
	 */
	public void removed(IExtension[] extensions) {
	}

	public void removed(IExtensionPoint[] extensionPoints) {
	}

	public void parseInitialContributions() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		for (IExtension extension : registry.getExtensionPoint(FILTER_PROVIDERS_EXTENSION_POINT).getExtensions()) {
			parseExtension(extension);
		}
	}

	private void parseExtension(IExtension extension) {
		IConfigurationElement[] configElements = extension.getConfigurationElements();
		for (IConfigurationElement elem : configElements) {
			try {
				// Creates a new instance of the class named by the "class" attribute; results of
				// any other type are skipped without a message.
				Object contribution = elem.createExecutableExtension(FILTER_PROVIDERS_CLASS_ATTRIBUTE);
				if (contribution instanceof ICommitHistoryTreeViewerFiltersProvider) {
					this.commitInfoViewFilterManager
							.addFilterProvider((ICommitHistoryTreeViewerFiltersProvider) contribution);
				}
			} catch (CoreException e) {
				// A failing element is logged as a warning, and the loop moves on to the next
				// element.
				SiriusPlugin.getDefault().getLog().log(new Status(IStatus.WARNING, "org.eclipse.sirius", //$NON-NLS-1$
						"Impossible to instanciate the filter provider", e)); //$NON-NLS-1$
			}
		}
	}

	public void dispose() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Unregisters first, so no later registry event can reach the manager reference cleared
		// next.
		registry.removeListener(this);
		this.commitInfoViewFilterManager = null;

	}
}
