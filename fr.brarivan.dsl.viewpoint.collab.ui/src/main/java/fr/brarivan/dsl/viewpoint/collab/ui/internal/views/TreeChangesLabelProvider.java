/*
 * Gives labels and icons for CDOCommitInfoChange elements in a viewer. The text and base icon of
 * the changed object come from an EMF label provider built on the global adapter factory registry.
 * An overlay then marks the change as modified, deleted or created. Any other element gets the
 * default ColumnLabelProvider label. dispose releases the provider and the factory created in the
 * constructor.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import fr.brarivan.dsl.viewpoint.collab.api.commit.info.CDOCommitInfoChange;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;

import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

public class TreeChangesLabelProvider extends ColumnLabelProvider {

	private AdapterFactoryLabelProvider provider;

	private ComposedAdapterFactory adapterFactory;

	public TreeChangesLabelProvider() {
		adapterFactory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
		provider = new AdapterFactoryLabelProvider(adapterFactory);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof CDOCommitInfoChange) {
			// The changed object is unwrapped with CDOUtil.getEObject so that the registered item
			// providers can find a label for it.
			Image image = provider.getImage(CDOUtil.getEObject(((CDOCommitInfoChange) element).getCdoObject()));
			if (CDOCommitInfoChange.Kind.MODIFIED.equals(((CDOCommitInfoChange) element).getChangeKind())) {
				image = decorateImage(image, IImageKeys.OVR_MODIFIED_IMAGE_DESCRIPTOR);
			} else if (CDOCommitInfoChange.Kind.DELETED.equals(((CDOCommitInfoChange) element).getChangeKind())) {
				image = decorateImage(image, IImageKeys.OVR_DELETED_IMAGE_DESCRIPTOR);
			} else if (CDOCommitInfoChange.Kind.CREATED.equals(((CDOCommitInfoChange) element).getChangeKind())) {
				image = decorateImage(image, IImageKeys.OVR_ADDED_IMAGE_DESCRIPTOR);
			}
			return image;
		}
		return super.getImage(element);
	}

	private Image decorateImage(final Image image, final ImageDescriptor decorator) {
		// The overlay is drawn at the bottom right of the base icon, and the image comes from the
		// plugin activator rather than being created here.
		return CDOSiriusUIActivator.getDefault().getImage(new DecorationOverlayIcon(image, decorator, IDecoration.BOTTOM_RIGHT));
	}

	@Override
	public String getText(Object element) {
		if (element instanceof CDOCommitInfoChange) {
			return provider.getText(CDOUtil.getEObject(((CDOCommitInfoChange) element).getCdoObject()));
		}
		return super.getText(element);
	}

	@Override
	public void dispose() {
		// Releases the label provider created in the constructor, and its adapter factory.
		provider.dispose();
		adapterFactory.dispose();
	}

}
