/* Stand-in for Sirius' DefaultPageProvider (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.editor.internal.pages;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.sirius.ui.editor.SessionEditor;
import org.eclipse.sirius.ui.editor.api.pages.AbstractSessionEditorPage;

/** Gives the pages of the session editor; this one the default page. */
public class DefaultPageProvider {

	/** Returns the pages to add to the editor, by page id. */
	public Map<String, Supplier<AbstractSessionEditorPage>> getPages(SessionEditor editor) {
		Map<String, Supplier<AbstractSessionEditorPage>> pages = new LinkedHashMap<>();
		pages.put(DefaultSessionEditorPage.PAGE_ID, () -> new DefaultSessionEditorPage(editor,
				DefaultSessionEditorPage.PAGE_ID, org.eclipse.sirius.ui.editor.Messages.UI_SessionEditor_default_page_tab_label));
		return pages;
	}

	/** Tells whether this provider gives the page with the id. */
	public boolean provides(String pageId, SessionEditor editor) {
		return DefaultSessionEditorPage.PAGE_ID.equals(pageId);
	}
}
