/* Stand-in for Sirius' UI call-back type (Sirius is not served by any registry). */
package org.eclipse.sirius.tools.api.ui;

/** What Sirius asks of the user interface. */
public interface UICallBack {

	/** Shows an error to the user. */
	void openError(String title, String message);
}
