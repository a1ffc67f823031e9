package fr.brarivan.dsl.viewpoint.collab.ui.api;

import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.ui.EclipseUIPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A common activator to be used in UI-related plug-ins.
 * 
 * 
 */
public abstract class EclipseUIPluginActivator extends EclipseUIPlugin {

	/** Path of the icons. */
	private static final String ICONS_PATH = "icons/"; //$NON-NLS-1$

	/**
	 * Returns the image descriptor for the given key, registering it in the image registry if
	 * needed.
	 * 
	 * @param key
	 *            is the key to access to the image.
	 * @return an image descriptor.
	 */
	public ImageDescriptor getImageDescriptor(String key) {
		// The descriptor is registered on the first request, so later calls for the same key
		// return the same descriptor.
		final ImageRegistry imageRegistry = getImageRegistry();

		ImageDescriptor imageDescriptor = imageRegistry.getDescriptor(key);
		if (imageDescriptor == null) {
			imageDescriptor = createImageDescriptor(key);
			imageRegistry.put(key, imageDescriptor);
		}
		return imageDescriptor;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.emf.common.util.ResourceLocator#getImage(java.lang.String)
	 */
	@Override
	public Image getImage(String key) {
		final ImageRegistry imageRegistry = getImageRegistry();
		Image image = imageRegistry.get(key);
		// For an unknown key, the descriptor is registered first, and the registry then creates
		// and holds the image.
		if (image == null) {
			final ImageDescriptor imageDescriptor = createImageDescriptor(key);
			imageRegistry.put(key, imageDescriptor);
			image = imageRegistry.get(key);
		}
		return image;
	}

	/**
	 * Create the image descriptor from a key. The key value is used to get the path/name of the icon
	 * file.
	 * 
	 * @param key
	 *            is the key to access to the image.
	 * @return an image descriptor.
	 */
	protected ImageDescriptor createImageDescriptor(String key) {
		// Keys are paths under the bundle's icons/ folder. For example, "full/obj16/commit.gif"
		// resolves to icons/full/obj16/commit.gif.
		return AbstractUIPlugin.imageDescriptorFromPlugin(getPluginId(), ICONS_PATH + key);
	}

	/**
	 * Returns this plugin id
	 * 
	 * @return this plugin id
	 */
	public String getPluginId() {
		// Unlike CDOSiriusUIActivator.ID, this always follows the bundle's symbolic name.
		return getBundle().getSymbolicName();
	}

	/**
	 * Convenience method to log errors.
	 * 
	 * @param severity
	 *            The error severity, either OK, INFO, WARNING, or ERROR.
	 * @param message
	 *            The error message, may be null.
	 * @param exception
	 *            The runtime exception, may be null.
	 */
	public void log(int severity, String message, Throwable exception) {
		getLog().log(new Status(severity, getPluginId(), message, exception));
	}

}
