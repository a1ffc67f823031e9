/*
 * Answers two property queries about Sirius sessions through the global session manager, and any
 * other property name gives false.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.tester;

import com.google.common.collect.Iterables;

import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.internal.resources.File;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.common.util.URI;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;

public class CollabSessionPropertyTester extends PropertyTester {

	private final static String OPEN_COLLAB_SESSION_PROP = "isCollabSessionOpen";

	private final static String SHARED_SESSION_PROP = "isSharedSession";

	@SuppressWarnings("resource")
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

		boolean result = false;

		// Ignores the receiver and is true as soon as any registered session is an open
		// CollaborativeSession.
		if (OPEN_COLLAB_SESSION_PROP.equals(property)) {

			result = SessionManager.INSTANCE.getSessions().stream()
					.anyMatch(s -> s instanceof CollaborativeSession && s.isOpen());

		} else if (SHARED_SESSION_PROP.equals(property) && receiver instanceof File) {

			// Builds the platform resource URI from the file's full path, folders included.
			URI resourceURI = URI.createPlatformResourceURI(((File) receiver).getFullPath().toString(), true);
			// Only a session already registered for this URI counts; none is opened here.
			Session session = SessionManager.INSTANCE.getExistingSession(resourceURI);
			if (session != null && session.isOpen() && session instanceof CollaborativeSession) {
				CollaborativeSession collaborativeSession = (CollaborativeSession) session;
				// If we can access the repository and the session has at least
				// one CDOResource, it's a collaborative session
				try {
					// A null repository manager or a RepositoryConnectionException leaves the
					// result false. Otherwise the result is true only when the session resources
					// include at least one CDOResource.
					if (collaborativeSession.getRepositoryManager() != null) {
						result = Iterables.filter(collaborativeSession.getAllSessionResources(), CDOResource.class)
								.iterator().hasNext();
					}
				} catch (RepositoryConnectionException e) {
					// do nothing, result is false
				}
			}

		}

		return result;
	}

}
