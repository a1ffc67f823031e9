/* Stand-in: the labels of the Sirius Model Explorer stand-in. */
package org.eclipse.sirius.ui.tools.internal.views.modelexplorer;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.sirius.ext.jface.viewers.IToolTipProvider;
import org.eclipse.sirius.ui.tools.internal.views.common.item.RepresentationItemImpl;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Names workspace resources as the workbench does, model resources by file name, representations by
 * their names, elements by their item providers; the tooltip of an element is the one its
 * {@link IToolTipProvider} adapter gives.
 */
public class ModelExplorerLabelProvider extends LabelProvider implements org.eclipse.jface.viewers.IToolTipProvider {

	private final WorkbenchLabelProvider workbenchLabels = new WorkbenchLabelProvider();

	private final ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(
			ComposedAdapterFactory.Descriptor.Registry.INSTANCE);

	/** Creates the provider. */
	public ModelExplorerLabelProvider() {
		adapterFactory.addAdapterFactory(new ReflectiveItemProviderAdapterFactory());
	}

	@Override
	public String getText(Object element) {
		if (element instanceof org.eclipse.sirius.ui.tools.internal.views.common.item.AbstractSessionItem) {
			return ((org.eclipse.sirius.ui.tools.internal.views.common.item.AbstractSessionItem) element).getText();
		}
		if (element instanceof IResource) {
			return workbenchLabels.getText(element);
		}
		if (element instanceof RepresentationItemImpl) {
			return ((RepresentationItemImpl) element).getDRepresentationDescriptor().getName();
		}
		if (element instanceof Resource) {
			return ((Resource) element).getURI().lastSegment();
		}
		Object itemProvider = element instanceof EObject ? adapterFactory.adapt(element, IItemLabelProvider.class) : null;
		return itemProvider instanceof IItemLabelProvider ? ((IItemLabelProvider) itemProvider).getText(element)
				: String.valueOf(element);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof IResource) {
			return workbenchLabels.getImage(element);
		}
		// Every element other than a workspace resource gets the shared file or element icon here,
		// unlike the Sirius Model Explorer, which shows the images its item providers give.
		return PlatformUI.getWorkbench().getSharedImages()
				.getImage(element instanceof Resource ? ISharedImages.IMG_OBJ_FILE : ISharedImages.IMG_OBJ_ELEMENT);
	}

	@Override
	public String getToolTipText(Object element) {
		IToolTipProvider provider = Platform.getAdapterManager().getAdapter(element, IToolTipProvider.class);
		return provider == null ? null : provider.getToolTipText(element);
	}

	@Override
	public void dispose() {
		workbenchLabels.dispose();
		adapterFactory.dispose();
		super.dispose();
	}
}
