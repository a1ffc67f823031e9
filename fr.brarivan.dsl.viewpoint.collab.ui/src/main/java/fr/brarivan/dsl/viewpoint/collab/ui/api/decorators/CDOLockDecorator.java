package fr.brarivan.dsl.viewpoint.collab.ui.api.decorators;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;

import java.util.List;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.LockStatus;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.eclipse.sirius.viewpoint.DRepresentationElement;
import org.eclipse.swt.graphics.Image;

/**
 * Decorates CDOObjects with lock overlays. The given overlays are considered only if the object is not
 * a DRep(resentation)Element.
 * 
 * 
 */
public class CDOLockDecorator extends AbstractCDODecorator {

	/**
	 * Key of the lock by other overlay image.
	 */
	protected static final String LOCKED_BY_OTHERS = "locked-by-others"; //$NON-NLS-1$

	/**
	 * Key of the lock by user overlay image.
	 */
	protected static final String LOCKED_BY_ME = "locked-by-me"; //$NON-NLS-1$

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Image doDecorateImage(Object element, CDOObject cdoElement, List<String> suffixes) {
		Image image = null;
		// Representation elements never get a lock overlay; only other CDO objects do.
		if (!(element instanceof DRepresentationElement)) {
			final String lockStatus = getLockStatus(cdoElement);
			// The suffix is added only when an overlay is chosen, so the two lock overlays get
			// distinct cache keys.
			if (LOCKED_BY_ME.equals(lockStatus)) {
				suffixes.add(LOCKED_BY_ME);
				image = CDOSiriusUIActivator.getDefault().getImage(
						IImageKeys.LOCK_BY_ME_OVR_IMAGE_DESCRIPTOR);
			} else if (LOCKED_BY_OTHERS.equals(lockStatus)) {
				suffixes.add(LOCKED_BY_OTHERS);
				image = CDOSiriusUIActivator.getDefault().getImage(
						IImageKeys.LOCK_BY_OTHER_OVR_IMAGE_DESCRIPTOR);
			}
		}
		return image;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String doDecorateText(String initialText, Object element, CDOObject cdoElement) {
		return null;
	}

	/**
	 * Returns the status of this object. Those objects are either:<BR>
	 * <ul>
	 * <li>{@link #LOCKED_BY_ME}</li>
	 * <li>{@link #LOCKED_BY_OTHERS}</li>
	 * <li><code>null</code> in other cases.</li>
	 * </ul>
	 * 
	 * @param cdoElement
	 *            the element we want to know its status.
	 * @return <code>null</code>, {@link #LOCKED_BY_ME}, {@link #LOCKED_BY_OTHERS}.
	 */
	protected String getLockStatus(CDOObject cdoElement) {
		String result = null;
		try {
			final IPermissionAuthority authority = PermissionAuthorityRegistry.getDefault()
					.getPermissionAuthority(cdoElement);
			if (authority != null) {
				final LockStatus lockStatus = authority.getLockStatus(cdoElement);
				// Any other status, such as NOT_LOCKED, leaves the result null.
				if (LockStatus.LOCKED_BY_ME == lockStatus) {
					result = LOCKED_BY_ME;
				} else if (LockStatus.LOCKED_BY_OTHER == lockStatus) {
					result = LOCKED_BY_OTHERS;
				}
			}
		} catch (RuntimeException e) {
			// The status stays unknown: no lock overlay is shown.
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ComposedImage.Point getOverlayPosition() {
		// A new point is created on each call at (8, 6), unlike the shared SE point at (9, 9).
		final ComposedImage.Point overlayPoint = new ComposedImage.Point();
		overlayPoint.x = 8;
		overlayPoint.y = 6;
		return overlayPoint;
	}
}
