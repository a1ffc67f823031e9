/* Stand-in for Sirius' LockedInstanceException (Sirius is not served by any registry). */
package org.eclipse.sirius.ecore.extender.business.api.permission.exception;

import java.text.MessageFormat;

import org.eclipse.emf.ecore.EObject;

/** Thrown when an element that another user has locked is about to be modified. */
public class LockedInstanceException extends RuntimeException {

	/** Message pattern naming one locked element. */
	public static final String PERMISSION_ISSUE_MESSAGE = "The element {0} is locked and should not be modified."; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private final EObject[] lockedElements;

	/** Creates the exception for the given locked elements. */
	public LockedInstanceException(EObject... lockedElements) {
		super(MessageFormat.format(PERMISSION_ISSUE_MESSAGE, lockedElements.length > 0 ? lockedElements[0] : "")); //$NON-NLS-1$
		this.lockedElements = lockedElements;
	}

	/** Returns the locked elements. */
	public EObject[] getLockedElements() {
		return lockedElements;
	}

	/** Returns the first locked element, or null when there is none. */
	public EObject getLockedElement() {
		return lockedElements.length > 0 ? lockedElements[0] : null;
	}
}
