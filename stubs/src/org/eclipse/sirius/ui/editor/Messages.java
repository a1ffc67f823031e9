/* Stand-in for Sirius' session editor Messages (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.editor;

/** The texts of the session editor. */
public final class Messages {

	/** The tab label of the default page. */
	public static String UI_SessionEditor_default_page_tab_label = "Overview"; //$NON-NLS-1$

	private Messages() {
	}
}
