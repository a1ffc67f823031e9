/*
 * Adds the shared overlay to DRepresentation and DRepresentationDescriptor elements whose CDO
 * revision is writable and that the permission authority, if one exists, reports as not locked.
 * The base class calls doDecorateImage only for elements with an open CDO view. It composes the
 * returned image over the initial one and caches the result under a key that includes the suffix
 * added here. Text is never changed.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.decorators;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;

import java.util.List;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.LockStatus;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Decorates a CDOObject with a share overlay. It applies only to DRepresentation and
 * DRepresentationDescriptor elements which are writable and not locked.
 * 
 * 
 */
public class CDOSharedRepresentationDecorator extends AbstractCDODecorator {

	private static final String SHARED_DECORATOR_SUFFIX = "shared";

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Image doDecorateImage(Object element, CDOObject cdoElement, List<String> suffixes) {

		Image image = null;

		if (element instanceof DRepresentation || element instanceof DRepresentationDescriptor) {
			// Starts as true, so an element with no permission authority counts as unlocked and
			// still gets the overlay.
			boolean isUnlocked = true;
			final boolean hasWritablePermission = cdoElement != null && cdoElement.cdoRevision() != null
					&& cdoElement.cdoRevision().isWritable();
			if (hasWritablePermission) {
				IPermissionAuthority permissionAuthority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(
						cdoElement);
				if (permissionAuthority != null) {
					LockStatus lockStatus = permissionAuthority.getLockStatus(cdoElement);
					// Both locked by me and locked by other block the overlay; only NOT_LOCKED
					// keeps it.
					isUnlocked = LockStatus.NOT_LOCKED == lockStatus;
				}

			}

			if (hasWritablePermission && isUnlocked) {
				suffixes.add(SHARED_DECORATOR_SUFFIX);
				image = CDOSiriusUIActivator.getDefault().getImage(
						IImageKeys.SHARED_OVR_IMAGE_DESCRIPTOR);
			}
		}

		return image;
	}

	@Override
	protected String doDecorateText(String initialText, Object element, CDOObject cdoElement) {
		// Null makes the base decorateText return null, so the label text is left unchanged.
		return null;
	}

}
