package fr.brarivan.dsl.viewpoint.collab.ui.api.decorators;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;

import java.util.List;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.sirius.viewpoint.DRepresentationElement;
import org.eclipse.swt.graphics.Image;

/**
 * Decorates CDOObjects which have a readable only revision with an overlay. The given overlay is
 * considered only if the object is not a DRep(resentation)Element.
 * 
 * 
 */
public class CDOPermissionDecorator extends AbstractCDODecorator {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Image doDecorateImage(Object element, CDOObject cdoElement, List<String> suffixes) {
		Image image = null;
		if (!(element instanceof DRepresentationElement)) {
			// The overlay needs an existing revision that is not writable. No suffix is added, so
			// the key is only the class and the initial image.
			if (cdoElement != null && cdoElement.cdoRevision() != null && !cdoElement.cdoRevision().isWritable()) {
				image = CDOSiriusUIActivator.getDefault().getImage(
						IImageKeys.PERMISSION_NO_WRITE_OVR_IMAGE_DESCRIPTOR);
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
}
