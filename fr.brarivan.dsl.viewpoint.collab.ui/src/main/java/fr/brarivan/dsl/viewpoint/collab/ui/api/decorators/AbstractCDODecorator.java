package fr.brarivan.dsl.viewpoint.collab.ui.api.decorators;

import fr.brarivan.dsl.viewpoint.collab.api.util.Couple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.description.RepresentationDescription;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;

/**
 * Base implementation for a decorator changing the elements of a tree (images and/or text).
 * Considers only EObjects or CDOObjects. Be careful to implement and register your extension before
 * it can impacts the performance of the application. Uses an instance of ExtendedImageRegistry to
 * manage the composed images it creates.
 * 
 *
 */
public abstract class AbstractCDODecorator implements ILabelDecorator {

	/**
	 * Defines some standard overlay points that can be used when composing a decorated image.
	 * 
	 */
	protected enum OverlayPosition {
		/** "North - East" position. */
		NE(9, 0),
		/** "North - West" position. */
		NW(0, 0),
		/** "South - East" position. */
		SE(9, 9),
		/** "South - West" position. */
		SO(0, 9);

		/**
		 * Each constant owns one mutable Point; anyone changing its fields moves the overlay for
		 * every decorator that uses the constant.
		 */
		protected final ComposedImage.Point point = new ComposedImage.Point();

		/**
		 * x and y are pixel offsets from the top-left corner of the composed image. SE, for
		 * example, draws the overlay 9 pixels right and 9 pixels down.
		 */
		private OverlayPosition(int x, int y) {
			this.point.x = x;
			this.point.y = y;
		}
	}

	/**
	 * Cache for the composed images managed by this decorator.
	 */
	protected Map<String, ComposedImage> composedImagesCache = new HashMap<String, ComposedImage>(0);

	/**
	 * {@inheritDoc}
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * {@inheritDoc}
	 */
	public Image decorateImage(Image initialImage, Object element) {
		Image result = null;
		EObject eObject = null;
		// Adaptable elements are unwrapped first, so tree items that wrap model objects can be
		// decorated too.
		if (element instanceof IAdaptable) {
			eObject = ((IAdaptable) element).getAdapter(EObject.class);
		} else if (element instanceof EObject) {
			eObject = (EObject) element;
		}
		final CDOObject cdoElement = CDOUtil.getCDOObject(eObject);
		if (cdoElement != null) {
			final CDOView cdoView = cdoElement.cdoView();
			if (cdoView != null && !cdoView.isClosed()) {
				// doDecorateImage appends one suffix per overlay variant it picks. Without a
				// suffix, two different overlays on the same class and initial image would share a
				// cache key, and the first composed image would be reused for both.
				final List<String> suffixes = new ArrayList<String>(0);
				final Image decoration = doDecorateImage(eObject, cdoElement, suffixes);
				if (decoration != null) {
					// The lists come back with the initial image at NW. The decoration is appended
					// after it, so it is drawn on top. Both lists must stay parallel: point i
					// places image i.
					final Couple<List<Object>, List<ComposedImage.Point>> imageStructures = getImageStructures(cdoElement,
							initialImage);
					final List<Object> images = imageStructures.getKey();
					images.add(decoration);
					final List<ComposedImage.Point> positions = imageStructures.getValue();
					positions.add(getOverlayPosition());
					// If composing fails with an SWT error, the undecorated image is shown instead
					// of breaking the label.
					try {
						// The key is built from the CDOObject, not from the adaptable element, so
						// its class decides the key.
						result = getComposedImage(getImageKey(cdoElement, initialImage, suffixes), images,
								positions);
					} catch (SWTException e) {
						result = initialImage;
					}
				}
			}
		}
		// Null means "no decoration", for example for a closed view or when no overlay applies.
		return result;
	}

	/**
	 * Returns the image added by this decorator for the given element. The returned image here would
	 * be added by the call to {@link #decorateImage(Image, Object)}.
	 * 
	 * @param element
	 *            the element to decorate.
	 * @param cdoElement
	 *            the corresponding CDOObject.
	 * @param suffixes
	 *            outer list of suffixes to be added to the generated image key.
	 * @return the image added by this decorator for the given element.
	 */
	protected abstract Image doDecorateImage(Object element, CDOObject cdoElement, List<String> suffixes);

	/**
	 * {@inheritDoc}
	 */
	public String decorateText(String initialText, Object element) {
		String result = null;
		CDOObject cdoElement = null;
		// Unlike decorateImage, adaptables are not unwrapped here; only direct EObjects get text
		// decoration.
		if (element instanceof EObject) {
			cdoElement = CDOUtil.getCDOObject((EObject) element);
		}
		if (cdoElement != null) {
			final CDOView cdoView = cdoElement.cdoView();
			if (cdoView != null && !cdoView.isClosed()) {
				result = doDecorateText(initialText, element, cdoElement);
			}
		}
		return result;
	}

	/**
	 * Returns the text added by this decorator for the given element. The returned text would be
	 * concatenated with <code>initialText</code> to the created decoration by
	 * {@link #decorateText(String, Object)}.
	 * 
	 * @param initialText
	 *            the text to decorate.
	 * @param element
	 *            the element to decorate.
	 * @param cdoElement
	 *            the corresponding CDOObject.
	 * @return the text added by this decorator for the given element.
	 */
	protected abstract String doDecorateText(String initialText, Object element, CDOObject cdoElement);

	/**
	 * Returns the overlay position to be used when decorating an image.
	 * 
	 * @return the overlay position to be used when decorating an image.
	 */
	protected ComposedImage.Point getOverlayPosition() {
		// This returns the shared enum instance itself, so callers must not modify it.
		return OverlayPosition.SE.point;
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
	}

	/**
	 * Builds the composed image containing the initial image plus decorations. If a
	 * {@link ComposedImage} with the given key exists, it is reused. Otherwise, a {@link ComposedImage}
	 * is built with the given images & positions. The other parameter is used to manage caching.
	 * 
	 * @param key
	 *            the key identifying the image to build.
	 * @param images
	 *            the images to be composed.
	 * @param positions
	 *            the overlay positions for each image.
	 * @return the {@link ComposedImage} containing the initial image plus decorations, built with the
	 *         given images at the given overlay positions.
	 */
	protected Image getComposedImage(String key, final List<Object> images, final List<ComposedImage.Point> positions) {
		ComposedImage result = composedImagesCache.get(key);
		if (result == null) {
			// getDrawPoints ignores the size and always returns the given offsets. Positions are
			// therefore fixed pixels, and there must be one point per image.
			result = new ComposedImage(images) {
				@Override
				public List<Point> getDrawPoints(Size size) {
					return positions;
				}
			};
			composedImagesCache.put(key, result);
		}
		// The registry creates or reuses the SWT image for this ComposedImage. This method does
		// not dispose it.
		return ExtendedImageRegistry.getInstance().getImage(result);
	}

	/**
	 * Returns the key to be used to cache the result of the image decoration. It is computed using the
	 * given parameters.
	 * 
	 * @param object
	 *            the object to decorate.
	 * @param initialImage
	 *            the initial image of the tree element to decorate.
	 * @param suffixes
	 *            the outer list of suffixes to be added to the generated image key.
	 * @return the key to be used to cache the result of the image decoration.
	 */
	protected String getImageKey(Object object, Image initialImage, List<String> suffixes) {
		// The key is the class name, "_", the image's toString, then "_" plus each non-null
		// suffix, e.g. "…CDOResourceImpl_<image>_locked-by-me". Objects of one class with the same
		// image and suffixes share one composed image. initialImage must not be null.
		final StringBuilder builder = new StringBuilder(getObjectKey(object));
		builder.append("_"); //$NON-NLS-1$
		builder.append(initialImage.toString());
		for (String suffix : suffixes) {
			if (suffix != null) {
				builder.append('_').append(suffix);
			}
		}
		return builder.toString();
	}

	/**
	 * Returns the first part of the key to be used to cache the result of the image decoration. It is
	 * computed using the given parameters.
	 * 
	 * @param object
	 *            the object to decorate.
	 * @return the object part of the key to be used to cache the result of the image decoration.
	 */
	protected String getObjectKey(Object object) {
		// All descriptors with the same description class share a key part. The descriptor's own
		// class is used only when it has no description.
		if (object instanceof DRepresentationDescriptor) {
			final DRepresentationDescriptor descriptor = (DRepresentationDescriptor) object;
			final RepresentationDescription description = descriptor.getDescription();
			return description != null ? description.getClass().getName() : descriptor.getClass().getName();
		} else {
			return object.getClass().getName();
		}
	}

	/**
	 * Returns the images and the positions to be composed when generating the decoration.
	 * 
	 * @param object
	 *            the object being decorated.
	 * @param initialImage
	 *            the image obtained for this object before decoration.
	 * @return the images and the positions to be composed when generating the decoration.
	 */
	protected Couple<List<Object>, List<ComposedImage.Point>> getImageStructures(Object object, Image initialImage) {
		final List<Object> images = new ArrayList<Object>(1);
		images.add(initialImage);
		final List<ComposedImage.Point> positions = new ArrayList<ComposedImage.Point>(1);
		positions.add(OverlayPosition.NW.point);
		return new Couple<List<Object>, List<ComposedImage.Point>>(images, positions);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeListener(ILabelProviderListener listener) {
	}
}
