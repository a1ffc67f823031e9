/* Stand-in for Sirius' AbstractSessionEditorPage (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.editor.api.pages;

import java.util.Optional;

import org.eclipse.sirius.ui.editor.SessionEditor;
import org.eclipse.ui.forms.editor.FormPage;

/** A page of the session editor, placed where it asks to be. */
public abstract class AbstractSessionEditorPage extends FormPage {

	/** A page of the editor with its id and tab title. */
	public AbstractSessionEditorPage(SessionEditor editor, String id, String title) {
		super(editor, id, title);
	}

	/** Returns how the page is placed relative to the page of {@link #getLocationId()}; empty to append it. */
	public Optional<PageProviderRegistry.PositioningKind> getPositioning() {
		return Optional.empty();
	}

	/** Returns the id of the page this one is placed relative to. */
	public Optional<String> getLocationId() {
		return Optional.empty();
	}
}
