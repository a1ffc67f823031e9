/*
 * Adapts any object to one shared tooltip provider. When the Eclipse adapter framework asks for an
 * IToolTipProvider, it returns the same static instance; for every other adapter type it returns
 * null.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal;

import fr.brarivan.dsl.viewpoint.collab.ui.api.views.CollabTooltipProvider;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.sirius.ext.jface.viewers.IToolTipProvider;

/**
 * This adapter factory provides a {@link CollabTooltipProvider} as an {@link IToolTipProvider}
 * adapter.
 *
 */
public class CollabTooltipProviderAdapterFactory implements IAdapterFactory {
    private static final Class<?>[] CLASSES = new Class<?>[] {IToolTipProvider.class};

    private static final IToolTipProvider COLLAB_TOOL_TIP_PROVIDER = new CollabTooltipProvider();

    /**
     * {@inheritDoc}
     */
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        // This is an identity comparison, so only the exact IToolTipProvider class matches, not a
        // subtype or supertype of it.
        if (adapterType == IToolTipProvider.class) {

            return COLLAB_TOOL_TIP_PROVIDER;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Class<?>[] getAdapterList() {
        return CLASSES;
    }
}
