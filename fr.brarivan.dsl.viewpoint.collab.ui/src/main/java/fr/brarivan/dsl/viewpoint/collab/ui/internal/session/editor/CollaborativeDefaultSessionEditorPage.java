/*
 * Default session editor page for collaborative sessions: it keeps the Sirius default page layout
 * but installs a semantic-models handler whose create and add actions go through the
 * remote-resource wizard. Its positioning asks the page registry to REPLACE the page located at
 * the inherited PAGE_ID, so it takes that page's place instead of adding a tab.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.session.editor;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;

import java.util.Optional;

import org.eclipse.sirius.ui.editor.Messages;
import org.eclipse.sirius.ui.editor.SessionEditor;
import org.eclipse.sirius.ui.editor.api.pages.PageProviderRegistry;
import org.eclipse.sirius.ui.editor.internal.graphicalcomponents.GraphicalSemanticModelsHandler;
import org.eclipse.sirius.ui.editor.internal.pages.DefaultSessionEditorPage;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CollaborativeDefaultSessionEditorPage extends DefaultSessionEditorPage {

    public CollaborativeDefaultSessionEditorPage(SessionEditor theEditor) {
        super(theEditor, CDOSiriusUIActivator.DEFAULT_PAGE_ID,
                Messages.UI_SessionEditor_default_page_tab_label);
        // Stores the editor's session and the editor in the inherited fields;
        // createGraphicalSemanticModelsHandler below reads both.
        session = theEditor.getSession();
        editor = theEditor;
    }

    @Override
    protected GraphicalSemanticModelsHandler createGraphicalSemanticModelsHandler(FormToolkit toolkit) {
        // The editor site is cast to IEditorSite to reach its action bars and selection provider,
        // while getSite() passes this page's own site.
        return new CollaborativeGraphicalSemanticModelsHandler(session, toolkit,
                ((IEditorSite) editor.getSite()).getActionBars(),
                ((IEditorSite) editor.getSite()).getSelectionProvider(), getSite());
    }

    @Override
    public Optional<PageProviderRegistry.PositioningKind> getPositioning() {
        return Optional.of(PageProviderRegistry.PositioningKind.REPLACE);
    }

    @Override
    public Optional<String> getLocationId() {
        return Optional.of(PAGE_ID);
    }

}
