package fr.brarivan.dsl.viewpoint.collab.ui.internal.session;

import fr.brarivan.dsl.viewpoint.collab.ui.internal.CollabErrorMessageProvider;

import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;

/**
 * Gives the end user the details of problems met while a collaborative session is saved.
 */
public class CollabSessionSavingService {

	/**
	 * Returns the message telling the end user why the save of a session stopped on locked elements.
	 * 
	 * @param exception
	 *            the exception raised by the save
	 * @param session
	 *            the session being saved
	 * @return the message, naming the locked elements
	 */
	public String getWarnMessageConcerningSave(LockedInstanceException exception, Session session) {
		return new CollabErrorMessageProvider().apply(exception);
	}
}
