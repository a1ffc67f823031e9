/* Stand-in for Sirius' SessionLabelProvider (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views.common;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Labels the objects of sessions with the item providers of an adapter factory; a representations
 * file's analysis and a resource are named and shown as files.
 */
public class SessionLabelProvider extends AdapterFactoryLabelProvider {

	/** Creates a label provider over the adapter factory. */
	public SessionLabelProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	@Override
	public String getText(Object object) {
		Resource resource = object instanceof DAnalysis ? ((DAnalysis) object).eResource()
				: object instanceof Resource ? (Resource) object : null;
		return resource != null ? resource.getURI().lastSegment() : super.getText(object);
	}

	@Override
	public Image getImage(Object object) {
		if (object instanceof DAnalysis || object instanceof Resource) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
		}
		return super.getImage(object);
	}
}
