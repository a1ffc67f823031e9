package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.internal.session.SessionHelper;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.viewpoint.impl.ViewpointFactoryImpl;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Job 2: File > New connects a new local project to a representation set of the repository; a
 * repository that goes away before Finish is reported.
 */
public class ConnectToRemoteWizardTest {

	private static final String PROJECT = "ConnectedProj";

	private RepositoryServer server;

	@BeforeEach
	public void putRemoteRepresentationSet() throws Exception {
		server = RepositoryServerFixture.startServer();
		CDOSession session = RepositoryServerFixture.openCDOSession(server, "bob");
		CDOTransaction transaction = session.openTransaction();
		transaction.getOrCreateResource("/SharedProject/representations.aird").getContents()
				.add(ViewpointFactoryImpl.createDAnalysis());
		transaction.commit();
		session.close();
	}

	@AfterEach
	public void cleanUp() throws Exception {
		for (Session session : SessionManager.INSTANCE.getSessions()) {
			session.close(new NullProgressMonitor());
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		server.close();
	}

	@Test
	public void connectsANewProjectToTheRemoteRepresentationSet() {
		assertNull(connect(false));
		Session session = SessionManager.INSTANCE
				.getExistingSession(URI.createPlatformResourceURI(PROJECT + "/" + PROJECT + ".aird", true));
		assertTrue(session instanceof CollaborativeSession);
		assertTrue(SessionHelper.isSharedSession(session));
		assertTrue(session.getReferencedSessionResources().stream().anyMatch(
				r -> r.getURI().toString().equals("cdo://repo1/SharedProject/representations.aird")));
	}

	@Test
	public void reportsARepositoryThatWentAwayBeforeFinish() {
		assertEquals(Messages.ConnectToRemoteWizard_genericErrorMessage, connect(true));
	}

	/**
	 * Runs the wizard registered for File > New: location, remote representation set and project
	 * name, then Finish; the server is stopped before Finish if asked.
	 * 
	 * @return the location page's error when the wizard stays open, or null when it closed
	 */
	private String connect(boolean stopServerBeforeFinish) {
		INewWizard wizard;
		try {
			wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
					.findWizard("fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.ConnectToRemoteWizard").createWizard();
		} catch (org.eclipse.core.runtime.CoreException e) {
			throw new IllegalStateException(e);
		}
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			RepositoryServerFixture.answerLogInDialogs("alice", "alice-pwd");
			Text[] fields = RepositoryServerFixture.findAll((Composite) dialog.getCurrentPage().getControl(), Text.class);
			fields[1].setText(String.valueOf(server.getPort()));
			fields[2].setText("repo1");
			RepositoryServerFixture.press(dialog.getShell(), Messages.EnterRepositoryLocationWizardPage_testConnectionButtonLabel);
			RepositoryServerFixture.press(dialog.getShell(), IDialogConstants.NEXT_LABEL);
			RepositoryServerFixture.findAll((Composite) dialog.getCurrentPage().getControl(), Text.class)[0].setText(PROJECT);
			if (stopServerBeforeFinish) {
				RepositoryServerFixture.closeNetworkFailureDialogs();
				server.close();
				Thread.sleep(200);
			}
			RepositoryServerFixture.press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
			return dialog.getShell() == null ? null : wizard.getStartingPage().getErrorMessage();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
				dialog.close();
			}
		}
	}
}
