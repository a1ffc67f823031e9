/* Stand-in for CDO's CDOEditorInputImpl (CDO is not served by any registry). */
package org.eclipse.emf.cdo.internal.ui;

import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/** The input of the CDO editor: a resource of a view. */
public class CDOEditorInputImpl implements IEditorInput {

	private final CDOView view;

	private final String resourcePath;

	/** Creates the input. */
	public CDOEditorInputImpl(CDOView view, String resourcePath, boolean viewOwned) {
		// viewOwned is ignored in this stub; CDO's input keeps it.
		this.view = view;
		this.resourcePath = resourcePath;
	}

	/** Returns the view. */
	public CDOView getView() {
		return view;
	}

	/** Returns the path of the resource. */
	public String getResourcePath() {
		return resourcePath;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return resourcePath;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return resourcePath;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
