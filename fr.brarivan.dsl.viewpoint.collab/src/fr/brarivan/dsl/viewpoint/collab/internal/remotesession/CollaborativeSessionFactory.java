package fr.brarivan.dsl.viewpoint.collab.internal.remotesession;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.factory.SessionFactory;

/**
 * Gives Sirius the collaborative sessions, so that every session can be connected to a repository.
 */
public class CollaborativeSessionFactory implements SessionFactory {

	@Override
	public Session createSession(URI sessionResourceURI, IProgressMonitor monitor) {
		// The monitor is not used. Every session Sirius creates through this factory is
		// collaborative, whether or not it is ever connected.
		return new CollaborativeDAnalysisSessionImpl(sessionResourceURI);
	}
}
