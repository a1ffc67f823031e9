/* Stand-in for Sirius' SessionEditorInput (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.session;

import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/** The input of an editor on an element of a session. */
public class SessionEditorInput implements IEditorInput {

	private final URI uri;

	private final String name;

	private final Session session;

	/** An input on the element at the URI, in the session. */
	public SessionEditorInput(URI uri, String name, Session session) {
		this.uri = uri;
		this.name = name;
		this.session = session;
	}

	/** Returns the session of the input. */
	public Session getSession() {
		return session;
	}

	/** Returns the URI of the edited element. */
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
		return name;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return String.valueOf(uri);
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	/** Returns the session of the input; it is given at creation, so there is nothing to restore. */
	public Session getSession(boolean restore) {
		return session;
	}

	private URI repDescURI;

	/** Creates the input of a representation's editor, with the URI of its descriptor. */
	public SessionEditorInput(URI uri, URI repDescURI, String name, Session session) {
		this(uri, name, session);
		this.repDescURI = repDescURI;
	}

	/** Returns the URI of the representation's descriptor, or null. */
	public URI getRepDescUri() {
		return repDescURI;
	}
}
