/* Stand-in for EMF's URIEditorInput (EMF common.ui is not served by any registry). */
package org.eclipse.emf.common.ui;

import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/** The input of an editor on a URI. */
public class URIEditorInput implements IEditorInput {

	private final URI uri;

	/** Creates the input. */
	public URIEditorInput(URI uri) {
		this.uri = uri;
	}

	/** Returns the URI. */
	public URI getURI() {
		return uri;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return uri.lastSegment();
	}

	@Override
	public IPersistableElement getPersistable() {
		// Null in this stub; EMF's URIEditorInput returns itself as persistable.
		return null;
	}

	@Override
	public String getToolTipText() {
		return uri.toString();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
