/* Stand-in for Sirius' SessionEditorInput (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.session;

import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.sirius.business.api.session.Session;

/** The input of an editor on an element of a session. */
public class SessionEditorInput extends URIEditorInput {

	private final String name;

	private final Session session;

	/** An input on the element at the URI, in the session. */
	public SessionEditorInput(URI uri, String name, Session session) {
		super(uri);
		this.name = name;
		this.session = session;
	}

	/** Returns the session of the input. */
	public Session getSession() {
		return session;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getToolTipText() {
		return String.valueOf(getURI());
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
