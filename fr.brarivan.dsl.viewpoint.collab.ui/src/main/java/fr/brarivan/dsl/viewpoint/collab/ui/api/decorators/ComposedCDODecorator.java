/*
 * Shows at most one overlay per element, choosing the read-only permission overlay before the lock
 * overlay, at the same offset the lock decorator uses. Both delegates are built once in the
 * constructor, and only their overlay and text choosers are called. Composition and caching
 * therefore happen in this instance.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.decorators;

import java.util.List;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.swt.graphics.Image;

/**
 * Allows to decorate the same element by permission and lock decorators. <BR>
 * 
 */
public class ComposedCDODecorator extends AbstractCDODecorator {

	private CDOLockDecorator lockDecorator;

	private CDOPermissionDecorator permissionDecorator;

	/**
	 * <code>ComposedCDODecorator</code> is a composition of {@link CDOLockDecorator} and
	 * {@link CDOPermissionDecorator}.
	 */
	public ComposedCDODecorator() {
		lockDecorator = new CDOLockDecorator();
		permissionDecorator = new CDOPermissionDecorator();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Image doDecorateImage(Object element, CDOObject cdoElement, List<String> suffixes) {
		// A read-only element is never checked for locks and gets no suffix; otherwise the lock
		// decorator may add locked-by-me or locked-by-others to the cache key.
		Image decoration = this.permissionDecorator.doDecorateImage(element, cdoElement, suffixes);
		if (decoration == null) {
			decoration = this.lockDecorator.doDecorateImage(element, cdoElement, suffixes);
		}
		return decoration;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ComposedImage.Point getOverlayPosition() {
		final ComposedImage.Point overlayPoint = new ComposedImage.Point();
		overlayPoint.x = 8;
		overlayPoint.y = 6;
		return overlayPoint;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String doDecorateText(String initialText, Object element, CDOObject cdoElement) {
		// Both delegates return null here, so this decorator leaves text unchanged.
		String textDecoration = this.permissionDecorator.doDecorateText(initialText, element, cdoElement);
		if (textDecoration == null) {
			textDecoration = this.lockDecorator.doDecorateText(initialText, element, cdoElement);
		}
		return textDecoration;
	}
}
