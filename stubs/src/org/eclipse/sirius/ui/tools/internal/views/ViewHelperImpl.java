/* Stand-in for Sirius' ViewHelperImpl (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.jface.action.IAction;
import org.eclipse.sirius.ui.tools.api.views.SessionViewExtension;
import org.eclipse.sirius.ui.tools.api.views.ViewHelper;

/** Holds the session view extensions. */
public class ViewHelperImpl implements ViewHelper {

	private final List<SessionViewExtension> extensions = new CopyOnWriteArrayList<>();

	/** Adds an extension. */
	public void addExtension(SessionViewExtension extension) {
		extensions.add(extension);
	}

	/** Removes an extension. */
	public void removeExtension(SessionViewExtension extension) {
		extensions.remove(extension);
	}

	@Override
	public Collection<IAction> getContextMenuActions() {
		List<IAction> actions = new ArrayList<>();
		for (SessionViewExtension extension : extensions) {
			actions.addAll(extension.getContextMenuActions());
		}
		return actions;
	}

	/** Creates a factory of the registered item providers, with reflective ones for the other objects. */
	@Override
	public AdapterFactory createAdapterFactory() {
		ComposedAdapterFactory factory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
		factory.addAdapterFactory(new ReflectiveItemProviderAdapterFactory());
		return factory;
	}
}
