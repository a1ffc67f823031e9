/*
 * Builds a modeling project with a local representation file, then closes that file's session. It
 * opens the export wizard on the project without blocking and fills in the location page reached
 * by the first Next. It tests the connection, goes Next and presses Finish. It then checks that
 * the durable-locking preference keeps the user's value, that the page shows the licence error and
 * that the repository has no representation file. The server closes at the end of the
 * try-with-resources. The finally block clears the preference, closes the dialog and deletes the
 * project.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.EnterRepositoryLocationWizardPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.business.api.session.DefaultLocalSessionCreationOperation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Job 4: File > Export > "Export Project to Repository" stops at the licence check, which the
 * licence library refuses, and sends nothing to the repository.
 */
public class ExportModelToRemoteWizardTest {

	@Test
	public void stopsAtTheLicenceCheck() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("exportedProject");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// The modeling nature is set on the opened project before its representation file is
		// created.
		description.setNatureIds(new String[] { ModelingProject.NATURE_ID });
		project.setDescription(description, null);
		DefaultLocalSessionCreationOperation creation = new DefaultLocalSessionCreationOperation(
				URI.createPlatformResourceURI("/exportedProject/representations.aird", true), new NullProgressMonitor());
		creation.execute();
		creation.getCreatedSession().close(new NullProgressMonitor());

		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getExportWizardRegistry()
				.findWizard("fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.ExportModelToRemoteWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setBlockOnOpen(false);
		try (RepositoryServer server = RepositoryServerFixture.startServer()) {
			dialog.open();
			// The wizard starts on another page, so the location page is reached with one Next.
			press(dialog, IDialogConstants.NEXT_LABEL);
			EnterRepositoryLocationWizardPage locationPage = (EnterRepositoryLocationWizardPage) dialog.getCurrentPage();
			Text[] fields = RepositoryServerFixture.findAll((Composite) locationPage.getControl(), Text.class);
			fields[0].setText("localhost");
			fields[1].setText(String.valueOf(server.getPort()));
			fields[2].setText("repo1");
			RepositoryServerFixture.answerLogInDialogs("alice", "alice-pwd");
			press(dialog, Messages.EnterRepositoryLocationWizardPage_testConnectionButtonLabel);
			press(dialog, IDialogConstants.NEXT_LABEL);
			// The user's durable locking preference, set to its default during the export, comes back.
			CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING, true);
			press(dialog, IDialogConstants.FINISH_LABEL);
			assertTrue(CDOSiriusActivator.getDefault().getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING));

			// The wizard stays open, every page telling why.
			assertEquals(Messages.ExportModelToRemoteWizard_genericErrorMessage + ": "
					+ fr.brarivan.dsl.viewpoint.collab.Messages.CollaborativeDAnalysisSessionImpl_invalidLicense,
					((WizardPage) dialog.getCurrentPage()).getErrorMessage());
			// The location page's repository manager is still connected, so its session checks
			// that no representation file was sent.
			CDOTransaction transaction = locationPage.getRepositoryManager().getCurrentCDOSession().openTransaction();
			assertFalse(transaction.hasResource("/exportedProject/representations.aird"));
			transaction.close();
		} finally {
			CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING, false);
			dialog.close();
			project.delete(true, null);
		}
	}

	/**
	 * Finds the button by its exact label and asserts that it is enabled, with the label as the
	 * failure message. It then sends a Selection event, for which SWT builds an event when given
	 * null. When no button matches, it throws AssertionError.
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
