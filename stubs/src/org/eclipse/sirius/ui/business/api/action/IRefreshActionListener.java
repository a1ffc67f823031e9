/* Stand-in for Sirius' IRefreshActionListener (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.action;

import org.eclipse.sirius.viewpoint.DRepresentation;

/** Hears of the refresh action run on a representation. */
public interface IRefreshActionListener {

	/** Called before the representation is refreshed by the refresh action. */
	void notifyRepresentationIsAboutToBeRefreshed(DRepresentation refreshedRepresentation);
}
