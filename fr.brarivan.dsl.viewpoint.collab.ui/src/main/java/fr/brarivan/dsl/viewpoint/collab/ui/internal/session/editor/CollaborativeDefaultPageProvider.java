/*
 * Contributes the collaborative default page to Sirius session editors, but only when the editor's
 * session holds at least one CDO resource. getPages returns either an empty map or one entry keyed
 * by DEFAULT_PAGE_ID whose supplier builds the page lazily; provides answers from the page id
 * alone.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.session.editor;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.sirius.ui.editor.SessionEditor;
import org.eclipse.sirius.ui.editor.api.pages.AbstractSessionEditorPage;
import org.eclipse.sirius.ui.editor.internal.pages.DefaultPageProvider;

public class CollaborativeDefaultPageProvider extends DefaultPageProvider {



    @Override
    public Map<String, Supplier<AbstractSessionEditorPage>> getPages(SessionEditor editor) {
        Map<String, Supplier<AbstractSessionEditorPage>> resultMap = new HashMap<String, Supplier<AbstractSessionEditorPage>>();
        // A single CDOResource among the session resources is enough; with none, the empty map
        // means this provider adds no page.
        if (editor.getSession().getAllSessionResources().stream().anyMatch(r -> r instanceof CDOResource)) {
            resultMap.put(CDOSiriusUIActivator.DEFAULT_PAGE_ID,
                () -> new CollaborativeDefaultSessionEditorPage(editor));
        }
        return resultMap;
    }

    @Override
    public boolean provides(String pageId, SessionEditor editor) {
        // Checks only the id, without looking at the editor's session resources.
        return CDOSiriusUIActivator.DEFAULT_PAGE_ID.equals(pageId);
    }



}
