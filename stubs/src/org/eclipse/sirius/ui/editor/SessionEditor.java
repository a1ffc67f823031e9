/* Stand-in for Sirius' session editor (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.editor;

import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.tools.api.SiriusPlugin;
import org.eclipse.sirius.ui.business.api.session.SessionUIManager;
import org.eclipse.sirius.ui.editor.api.pages.AbstractSessionEditorPage;
import org.eclipse.sirius.ui.editor.api.pages.PageProviderRegistry;
import org.eclipse.sirius.ui.editor.internal.pages.DefaultPageProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * The editor of a representations file: opens its session with its UI session, as a user opening a
 * session does, and shows the pages that the default and the contributed page providers give.
 */
public class SessionEditor extends FormEditor {

	private Session session;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		session = SessionManager.INSTANCE.getSession(
				URI.createPlatformResourceURI(((IFileEditorInput) input).getFile().getFullPath().toString(), true),
				new NullProgressMonitor());
		SessionUIManager.INSTANCE.getOrCreateUISession(session).open();
		setPartName(input.getName());
	}

	/** Returns the session of the edited representations file. */
	public Session getSession() {
		return session;
	}

	@Override
	protected void addPages() {
		for (DefaultPageProvider provider : PageProviderRegistry.getPageProviders()) {
			for (Supplier<AbstractSessionEditorPage> supplier : provider.getPages(this).values()) {
				AbstractSessionEditorPage page = supplier.get();
				IFormPage located = findPage(page.getLocationId().orElse(null));
				try {
					if (page.getPositioning().isPresent() && located != null) {
						int index = located.getIndex();
						removePage(index);
						addPage(index, page);
					} else {
						addPage(page);
					}
				} catch (PartInitException e) {
					SiriusPlugin.getDefault().getLog().log(e.getStatus());
				}
			}
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		session.save(monitor);
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
