/*
 * Starts one repository server for the class, then opens a connected collaborative session and
 * opens the session editor on the project's representations file. The test checks that the editor
 * has a page under the collaborative page's id and none under the default page's id. It then
 * queues a wizard handler with the fixture and fires the "New..." button, so the handler records
 * the wizard and shell title of the dialog the button opens. The editor and session are closed in
 * a finally block, so a failed assertion does not leave them open.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.session.editor.CollaborativeDefaultSessionEditorPage;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoteresource.CreateOrAddRemoteResourceWizard;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Job 27: the session editor of a shared session shows the collaborative page in place of the
 * default one; its "New..." button opens the remote model wizard.
 */
public class SessionEditorPageTest {

	private static RepositoryServer server;

	@BeforeAll
	public static void startServer() throws IOException {
		server = RepositoryServerFixture.startServer();
	}

	@AfterAll
	public static void stopServer() throws IOException {
		server.close();
	}

	@Test
	public void newButtonOpensTheRemoteModelWizard() throws CoreException {
		CollaborativeSession session = RepositoryServerFixture.openConnectedSession(server, "sessionEditorProject");
		// The session gets a representations set in the repository before the editor is opened on
		// the project's local representations file.
		session.addRemoteRepresentationsSet("/sessionEditorProject/shared.aird");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart editor = IDE.openEditor(page, ResourcesPlugin.getWorkspace().getRoot()
				.getFile(new Path("/sessionEditorProject/representations.aird")));
		try {
			IFormPage collabPage = ((FormEditor) editor)
					.findPage("fr.brarivan.dsl.viewpoint.collab.uiCollaborativeDefaultSessionEditorPage");
			assertTrue(collabPage instanceof CollaborativeDefaultSessionEditorPage);
			assertNull(((FormEditor) editor).findPage("org.eclipse.sirius.ui.editor.DefaultSessionEditorPage"));
			// A lambda can only write into an effectively final holder; index 0 receives the
			// wizard and index 1 the dialog shell's title.
			Object[] opened = new Object[2];
			// The handler is queued before the button press so that it is already waiting when the
			// wizard dialog opens.
			RepositoryServerFixture.driveNextWizardDialog(dialog -> {
				opened[0] = dialog.getCurrentPage().getWizard();
				opened[1] = dialog.getShell().getText();
			});
			for (Button button : RepositoryServerFixture.findAll((Composite) collabPage.getPartControl(), Button.class)) {
				if ("New...".equals(button.getText())) {
					// Every button whose text is exactly "New..." gets a selection event with no
					// event data, which runs its listeners as a click would.
					button.notifyListeners(SWT.Selection, null);
				}
			}
			assertTrue(opened[0] instanceof CreateOrAddRemoteResourceWizard);
			assertEquals(MessageFormat.format(Messages.CDOActionsFactory_actionLabelToWizardPattern,
					Messages.CDOActionsFactory_remoteSemanticResourceAddActionLabel), opened[1]);
		} finally {
			// Passing false closes the editor without a save prompt.
			page.closeEditor(editor, false);
			session.close(new NullProgressMonitor());
		}
	}
}
