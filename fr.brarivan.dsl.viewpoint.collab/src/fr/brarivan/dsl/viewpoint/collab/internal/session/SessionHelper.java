package fr.brarivan.dsl.viewpoint.collab.internal.session;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.business.api.session.Session;

/**
 * Tells what a session shares: a shared session's representation set lives in a repository.
 */
public final class SessionHelper {

	/** The URI scheme of the repository resources. */
	public static final String CDO_SCHEME = "cdo"; //$NON-NLS-1$

	/** Tells that a shared representation set uses models that are not in the repository. */
	public static final String LEGACY_SUPPORT_INCONSISTENCY_MESSAGE = "This shared representation set uses models that are not in the repository, as older versions allowed."; //$NON-NLS-1$

	/** Tells the user where to read how to fix the models. */
	public static final String LEGACY_SUPPORT_REFER_TO_DOC_MESSAGE = "Move these models into the repository before working on the shared representations; the user documentation tells how."; //$NON-NLS-1$

	private SessionHelper() {
	}

	/**
	 * Tells whether a session is shared: its representation set is in a repository.
	 * 
	 * @param session
	 *            the session
	 * @return true for a shared session
	 */
	public static boolean isSharedSession(Session session) {
		// Only a collaborative session can be shared; any other session gives false without its
		// resources being looked at.
		if (session instanceof CollaborativeSession) {
			for (Resource resource : session.getAllSessionResources()) {
				// A single session resource with the "cdo" scheme is enough.
				if (CDO_SCHEME.equals(resource.getURI().scheme())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks that a shared session uses no model outside the repository.
	 * 
	 * @param session
	 *            the session
	 * @return false if a shared representation set uses a local model
	 */
	public static boolean checkLegacyModelConsistency(CollaborativeSession session) {
		// A session that is not shared always passes. So does a shared one with no semantic
		// resources.
		if (isSharedSession(session)) {
			for (Resource resource : session.getSemanticResources()) {
				// Any other scheme, such as a local file, makes the check fail.
				if (!CDO_SCHEME.equals(resource.getURI().scheme())) {
					return false;
				}
			}
		}
		return true;
	}
}
