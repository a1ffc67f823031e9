/*
 * Drives the export wizard found in the workbench export registry against a stub repository
 * server, from the workspace file to the repository. It creates a project holding a minimal Ecore
 * file, then commits two folders through a separate CDO session. It fills the location page,
 * presses Test Connection and Next, picks the second folder and presses Finish. Afterwards it
 * checks the collected log messages and the location page's error, and that no exported file
 * reached the repository.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.EnterRepositoryLocationWizardPage;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Job 5: File > Export > "Export Models to Repository" stops at the licence check, which the
 * licence library refuses: the refusal is logged, the location page shows the generic error and
 * nothing reaches the chosen repository folder.
 */
public class ExportSemanticResourceToRemoteWizardTest {

	@Test
	public void stopsAtTheLicenceCheck() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("semanticProject");
		project.create(null);
		project.open(null);
		IFile model = project.getFile("model.ecore");
		// The bytes are an empty EPackage named "model", enough for EMF to load the file as Ecore;
		// the true argument forces creation.
		model.create(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ecore:EPackage xmi:version=\"2.0\""
				+ " xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:ecore=\"http://www.eclipse.org/emf/2002/Ecore\" name=\"model\"/>\n")
				.getBytes(StandardCharsets.UTF_8)), true, null);
		List<String> logged = new ArrayList<>();
		// Collects the message of every status written to the platform log, so the refusal can be
		// looked for after Finish; the finally block removes it.
		ILogListener logListener = (status, plugin) -> logged.add(status.getMessage());
		Platform.addLogListener(logListener);

		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getExportWizardRegistry()
				.findWizard("fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.ExportSemanticResourceToRemoteWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(model));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// Without blocking, open() returns at once and the test drives the dialog from the same
		// thread.
		dialog.setBlockOnOpen(false);
		try (RepositoryServer server = RepositoryServerFixture.startServer()) {
			// The server stops while the wizard's session works with it.
			RepositoryServerFixture.closeNetworkFailureDialogs();
			// The target folder, made in the repository beforehand; the wizard's session connects on its own.
			RepositoryServerFixture.answerLogInDialogs("alice", "alice-pwd", "alice-pwd");
			// The session that prepares the folders here also checks the result after Finish.
			CDOSession session = CDORepositoryManagerRegistry.getRepositoryManager(CDOConfigUtils.createRepositoryConfig(
					"localhost", String.valueOf(server.getPort()), "repo1", null)).getCurrentCDOSession();
			CDOTransaction transaction = session.openTransaction();
			// Two folders are created so the folder combo offers a real choice; they are committed
			// before the dialog opens so the folder page can list them.
			transaction.getOrCreateResourceFolder("/targetFolder");
			transaction.getOrCreateResourceFolder("/otherFolder");
			transaction.commit();
			transaction.close();

			dialog.open();
			EnterRepositoryLocationWizardPage locationPage = (EnterRepositoryLocationWizardPage) dialog.getCurrentPage();
			Text[] fields = RepositoryServerFixture.findAll((Composite) locationPage.getControl(), Text.class);
			// The first three text fields of the page take host, port and repository name, so the
			// test depends on their order in the page.
			fields[0].setText("localhost");
			fields[1].setText(String.valueOf(server.getPort()));
			fields[2].setText("repo1");
			press(dialog, Messages.EnterRepositoryLocationWizardPage_testConnectionButtonLabel);
			press(dialog, IDialogConstants.NEXT_LABEL);
			Combo folders = RepositoryServerFixture.findAll((Composite) dialog.getCurrentPage().getControl(), Combo.class)[0];
			// The expected list is in name order, the reverse of the order of creation.
			assertEquals(Arrays.asList("/otherFolder", "/targetFolder"), Arrays.asList(folders.getItems()));
			// Index 1 is "/targetFolder". SWT's select sends no Selection event, so the listeners
			// are notified by hand.
			folders.select(1);
			folders.notifyListeners(SWT.Selection, null);
			press(dialog, IDialogConstants.FINISH_LABEL);

			assertTrue(logged.contains(fr.brarivan.dsl.viewpoint.collab.Messages.CollaborativeDAnalysisSessionImpl_invalidLicense));
			// The error is read from the location page, not from the folder page that was current
			// at Finish.
			assertEquals(Messages.ExportModelToRemoteWizard_genericErrorMessage, locationPage.getErrorMessage());
			// A fresh transaction reads what the repository holds after the export.
			transaction = session.openTransaction();
			assertFalse(transaction.hasResource("/targetFolder/model.ecore"));
			transaction.close();
		} finally {
			Platform.removeLogListener(logListener);
			dialog.close();
			project.delete(true, null);
		}
	}

	/**
	 * Matches the button text exactly, so a label with a mnemonic marker must match with it. The
	 * button must be enabled. A Selection event is sent as a click would, and no match fails the
	 * test.
	 */
	private static void press(WizardDialog dialog, String label) {
		for (Button button : RepositoryServerFixture.findAll(dialog.getShell(), Button.class)) {
			if (label.equals(button.getText())) {
				assertTrue(button.isEnabled(), label);
				button.notifyListeners(SWT.Selection, null);
				return;
			}
		}
		throw new AssertionError("No button " + label);
	}
}
