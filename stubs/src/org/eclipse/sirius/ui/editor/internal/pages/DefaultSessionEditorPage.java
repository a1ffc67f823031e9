/* Stand-in for Sirius' DefaultSessionEditorPage (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.editor.internal.pages;

import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.editor.SessionEditor;
import org.eclipse.sirius.ui.editor.api.pages.AbstractSessionEditorPage;
import org.eclipse.sirius.ui.editor.internal.graphicalcomponents.GraphicalSemanticModelsHandler;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/** The page of the session editor showing the semantic models of the session. */
public class DefaultSessionEditorPage extends AbstractSessionEditorPage {

	/** The id of the default page. */
	public static final String PAGE_ID = "org.eclipse.sirius.ui.editor.DefaultSessionEditorPage"; //$NON-NLS-1$

	/** The session of the editor. */
	protected Session session;

	/** The editor of the page. */
	protected SessionEditor editor;

	/** A page of the editor with its id and tab title. */
	public DefaultSessionEditorPage(SessionEditor editor, String id, String title) {
		super(editor, id, title);
		this.editor = editor;
		this.session = editor.getSession();
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		managedForm.getForm().setText(getTitle());
		managedForm.getForm().getBody().setLayout(new GridLayout());
		createGraphicalSemanticModelsHandler(managedForm.getToolkit()).createControl(managedForm.getForm().getBody());
	}

	/** Creates the part showing the semantic models with its new and add buttons. */
	protected GraphicalSemanticModelsHandler createGraphicalSemanticModelsHandler(FormToolkit toolkit) {
		return new GraphicalSemanticModelsHandler(session, toolkit, ((IEditorSite) editor.getSite()).getActionBars(),
				((IEditorSite) editor.getSite()).getSelectionProvider(), getSite());
	}
}
