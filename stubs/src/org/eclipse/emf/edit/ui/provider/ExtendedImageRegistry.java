/* Stand-in for EMF Edit UI's ExtendedImageRegistry (org.eclipse.emf.edit.ui is not served by the registries used). */
package org.eclipse.emf.edit.ui.provider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/** Turns the image objects of item providers into SWT images, which it keeps. */
public final class ExtendedImageRegistry {

	private static final ExtendedImageRegistry INSTANCE = new ExtendedImageRegistry();

	private final Map<Object, Image> images = new HashMap<>();

	private ExtendedImageRegistry() {
	}

	/** Returns the registry. */
	public static ExtendedImageRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the SWT image of the object: the image itself, or a composed image drawn once from its
	 * images at their draw points.
	 */
	public synchronized Image getImage(Object object) {
		if (object instanceof Image || object == null) {
			return (Image) object;
		}
		Image image = images.get(object);
		// Only images and composed images are converted here; EMF's registry also converts URLs.
		if (image == null && object instanceof ComposedImage) {
			ComposedImage composed = (ComposedImage) object;
			List<Object> parts = composed.getImages();
			Rectangle bounds = new Rectangle(0, 0, 16, 16);
			List<ComposedImage.Point> points = composed.getDrawPoints(new ComposedImage.Size());
			for (int i = 0; i < parts.size(); i++) {
				Image part = getImage(parts.get(i));
				if (part != null) {
					Rectangle partBounds = part.getBounds();
					bounds = bounds.union(new Rectangle(points.get(i).x, points.get(i).y, partBounds.width, partBounds.height));
				}
			}
			image = new Image(Display.getDefault(), bounds.width, bounds.height);
			GC gc = new GC(image);
			try {
				for (int i = 0; i < parts.size(); i++) {
					Image part = getImage(parts.get(i));
					if (part != null) {
						gc.drawImage(part, points.get(i).x, points.get(i).y);
					}
				}
			} finally {
				gc.dispose();
			}
			images.put(object, image);
		}
		return image;
	}
}
