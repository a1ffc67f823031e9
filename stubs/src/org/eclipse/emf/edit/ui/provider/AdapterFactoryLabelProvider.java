/* Stand-in for EMF's AdapterFactoryLabelProvider (EMF Edit UI is not served by any registry). */
package org.eclipse.emf.edit.ui.provider;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Labels objects with the item label providers of an adapter factory; objects without one get their
 * class name and name, and the workbench's element image.
 */
public class AdapterFactoryLabelProvider extends LabelProvider {

	private final AdapterFactory adapterFactory;

	private final Map<URL, Image> images = new HashMap<>();

	/** Creates a label provider over the adapter factory. */
	public AdapterFactoryLabelProvider(AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
	}

	@Override
	public String getText(Object object) {
		IItemLabelProvider itemLabelProvider = (IItemLabelProvider) adapterFactory.adapt(object, IItemLabelProvider.class);
		if (itemLabelProvider != null) {
			return itemLabelProvider.getText(object);
		}
		// EObjects without a label provider get class and name here; EMF's provider gives their
		// toString().
		if (object instanceof EObject) {
			EObject eObject = (EObject) object;
			EStructuralFeature name = eObject.eClass().getEStructuralFeature("name"); //$NON-NLS-1$
			Object value = name == null ? null : eObject.eGet(name);
			return value == null ? eObject.eClass().getName() : eObject.eClass().getName() + " " + value; //$NON-NLS-1$
		}
		return object == null ? "" : object.toString(); //$NON-NLS-1$
	}

	@Override
	public Image getImage(Object object) {
		IItemLabelProvider itemLabelProvider = (IItemLabelProvider) adapterFactory.adapt(object, IItemLabelProvider.class);
		Object image = itemLabelProvider == null ? null : itemLabelProvider.getImage(object);
		if (image instanceof URL) {
			return images.computeIfAbsent((URL) image, url -> ImageDescriptor.createFromURL(url).createImage());
		}
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
	}

	@Override
	public void dispose() {
		images.values().forEach(Image::dispose);
		images.clear();
		super.dispose();
	}
}
