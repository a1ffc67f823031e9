/* Stand-in for Sirius' DialectUIManager (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.api.dialect;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.business.api.session.SessionEditorInput;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/** Opens and closes the editors of representations. */
public final class DialectUIManager {

	/** The manager. */
	public static final DialectUIManager INSTANCE = new DialectUIManager();

	/** The ID of the stand-in editor of representations. */
	public static final String EDITOR_ID = "stubs.sirius.RepresentationEditor"; //$NON-NLS-1$

	private DialectUIManager() {
	}

	/** Opens the editor of a representation in the active page; null when it cannot be opened. */
	public IEditorPart openEditor(Session session, DRepresentation representation, IProgressMonitor monitor) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			return page.openEditor(new SessionEditorInput(EcoreUtil.getURI(representation), representation.getName(), session), EDITOR_ID);
		} catch (PartInitException e) {
			return null;
		}
	}

	/** Closes an editor, saving it first when asked; as editors close themselves, once the current UI work is done. */
	public boolean closeEditor(IEditorPart editor, boolean save) {
		if (editor.getSite() != null) {
			IWorkbenchPage page = editor.getSite().getPage();
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> page.closeEditor(editor, save));
		}
		return true;
	}
}
