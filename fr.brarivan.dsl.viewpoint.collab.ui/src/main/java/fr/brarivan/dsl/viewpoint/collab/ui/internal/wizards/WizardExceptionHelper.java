package fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards;

import org.eclipse.sirius.common.tools.api.util.StringUtil;

/**
 * Helper to manage wizards exceptions.
 * 
 */
public final class WizardExceptionHelper {

	private WizardExceptionHelper() {
		// Prevents instantiation
	}

	/**
	 * Returns a meaningful error message which can be displayed to the user to
	 * understand what happen.
	 * 
	 * @param e
	 *            an {@link Exception}.
	 * @return a meaningful error message.
	 */
	public static String getMessageFromException(Exception e) {
		String message = e.getLocalizedMessage();
		// Falls back to the cause's message when the exception's own message is empty. The result
		// can still be empty or null if the cause has none.
		if (StringUtil.isEmpty(message) && e.getCause() != null) {
			message = e.getCause().getLocalizedMessage();
		}
		return message;
	}

}
