/*
 * Stand-in for EMF's org.eclipse.emf.common.ui.EclipseUIPlugin (not served by any registry): an
 * AbstractUIPlugin that is also an EMF ResourceLocator over the bundle's localization.
 */
package org.eclipse.emf.common.ui;

import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/** A UI plug-in that locates its strings in the bundle's localization (plugin.properties). */
public abstract class EclipseUIPlugin extends AbstractUIPlugin implements ResourceLocator {

	@Override
	public URL getBaseURL() {
		return getBundle().getEntry("/"); //$NON-NLS-1$
	}

	@Override
	public Object getImage(String key) {
		return ImageDescriptor.createFromURL(getBundle().getEntry("icons/" + key)); //$NON-NLS-1$
	}

	@Override
	public String getString(String key) {
		return getString(key, true);
	}

	@Override
	public String getString(String key, boolean translate) {
		// The translate flag is ignored in this stub; EMF reads the untranslated properties when
		// it is false.
		ResourceBundle bundle = Platform.getResourceBundle(getBundle());
		if (bundle == null) {
			throw new MissingResourceException(key, getClass().getName(), key);
		}
		return bundle.getString(key);
	}

	@Override
	public String getString(String key, Object[] substitutions) {
		return MessageFormat.format(getString(key), substitutions);
	}

	@Override
	public String getString(String key, Object[] substitutions, boolean translate) {
		return MessageFormat.format(getString(key, translate), substitutions);
	}
}
