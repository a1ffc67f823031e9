/* Stand-in for Sirius' ErrorMessageProvider (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.internal.dialect;

import java.util.function.Function;

import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

/** Turns an error into the message shown to the user. */
public class ErrorMessageProvider implements Function<Throwable, String> {

	private ILabelProvider labelProvider;

	@Override
	public String apply(Throwable exception) {
		return exception.getMessage();
	}

	/** Returns the label provider that names model elements in messages. */
	protected ILabelProvider getLabelProvider() {
		if (labelProvider == null) {
			ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(
					ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
			adapterFactory.addAdapterFactory(new ReflectiveItemProviderAdapterFactory());
			labelProvider = new LabelProvider() {
				@Override
				public String getText(Object element) {
					Object adapter = adapterFactory.adapt(element, IItemLabelProvider.class);
					return adapter instanceof IItemLabelProvider ? ((IItemLabelProvider) adapter).getText(element)
							: String.valueOf(element);
				}
			};
		}
		return labelProvider;
	}
}
