/* Stand-in for Sirius' DefaultLocalSessionCreationOperation (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;

/** Creates a representations file, saves it and opens its session. */
public class DefaultLocalSessionCreationOperation {

	private final URI sessionResourceURI;

	private final IProgressMonitor monitor;

	private Session createdSession;

	/** Prepares the creation of the representations file at the URI. */
	public DefaultLocalSessionCreationOperation(URI sessionResourceURI, IProgressMonitor monitor) {
		this.sessionResourceURI = sessionResourceURI;
		this.monitor = monitor;
	}

	/** Creates the file (an existing one is loaded instead), saves it and opens the session. */
	public void execute() throws CoreException {
		Session existing = SessionManager.INSTANCE.getExistingSession(sessionResourceURI);
		if (existing != null) {
			existing.close(monitor);
		}
		createdSession = SessionManager.INSTANCE.createSession(sessionResourceURI, monitor);
		createdSession.save(monitor);
		createdSession.open(monitor);
	}

	/** Returns the session opened by {@link #execute()}. */
	public Session getCreatedSession() {
		return createdSession;
	}
}
