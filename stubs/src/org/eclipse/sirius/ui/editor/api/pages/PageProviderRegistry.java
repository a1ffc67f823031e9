/* Stand-in for Sirius' PageProviderRegistry (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.editor.api.pages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.sirius.tools.api.SiriusPlugin;
import org.eclipse.sirius.ui.editor.internal.pages.DefaultPageProvider;

/** The page providers of the session editor: the default one, then the contributed ones. */
public final class PageProviderRegistry {

	/** The extension point of the contributed page providers. */
	public static final String EXTENSION_POINT_ID = "org.eclipse.sirius.ui.editor.sessionEditorPageProvider"; //$NON-NLS-1$

	/** Where a page goes among the pages already there. */
	public enum PositioningKind {
		/** In place of the page with the location id. */
		REPLACE
	}

	private PageProviderRegistry() {
	}

	/** Returns the default provider followed by the contributed ones. */
	public static List<DefaultPageProvider> getPageProviders() {
		List<DefaultPageProvider> providers = new ArrayList<>();
		providers.add(new DefaultPageProvider());
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				providers.add((DefaultPageProvider) element.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException e) {
				SiriusPlugin.getDefault().getLog().log(e.getStatus());
			}
		}
		return providers;
	}
}
