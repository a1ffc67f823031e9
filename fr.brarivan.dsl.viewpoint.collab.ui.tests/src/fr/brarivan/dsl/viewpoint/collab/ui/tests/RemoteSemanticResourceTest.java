/*
 * Tests the action that adds a new remote model to a session connected as alice to "repo1", on a
 * server shared by the class. The wizard is scripted before action.run() blocks in it: it passes
 * the location and mode pages, picks the Ecore metamodel, then picks EPackage as the root class.
 * The test then checks the session's semantic resource and, after a save, reads it back through a
 * separate transaction.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.AddRemoteSemanticResourceAction;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Job 7: the "Add a Remote Model" action on a connected session's representations file creates a
 * new remote model, with the root chosen in the wizard, and adds it to the session.
 */
public class RemoteSemanticResourceTest {

	private static RepositoryServer server;

	@BeforeAll
	public static void startServer() throws IOException {
		// Port 0 in the fixture's settings gives a free port; closed after all tests.
		server = RepositoryServerFixture.startServer();
	}

	@AfterAll
	public static void stopServer() throws IOException {
		server.close();
	}

	@Test
	public void createsANewRemoteModelInTheSession() throws CoreException {
		CollaborativeSession session = RepositoryServerFixture.openConnectedSession(server, "remoteModelProject");
		AddRemoteSemanticResourceAction action = new AddRemoteSemanticResourceAction();
		// The representations file created by openConnectedSession for this project.
		action.setSelection(List.of(
				ResourcesPlugin.getWorkspace().getRoot().getFile(new Path("/remoteModelProject/representations.aird"))));
		// Checked first, so a selection the action rejects fails here rather than as a missing
		// wizard.
		assertTrue(action.isEnabled());
		// Must precede action.run(); the fixture polls every 50 ms for a visible wizard dialog and
		// closes it after the steps.
		RepositoryServerFixture.driveNextWizardDialog(dialog -> {
			Shell shell = dialog.getShell();
			// Create mode is preselected; the location page is filled from the session.
			RepositoryServerFixture.press(shell, IDialogConstants.NEXT_LABEL);
			// Two Next presses: past the location page, then past the preselected create mode;
			// press throws if either is disabled.
			RepositoryServerFixture.press(shell, IDialogConstants.NEXT_LABEL);
			org.eclipse.swt.widgets.List metamodels = RepositoryServerFixture.findAll(
					(Composite) dialog.getCurrentPage().getControl(), org.eclipse.swt.widgets.List.class)[0];
			// indexOf gives -1 when the metamodel is not listed, and SWT's List.select ignores an
			// out-of-range index.
			metamodels.select(Arrays.asList(metamodels.getItems()).indexOf(EcorePackage.eNS_URI));
			// select() fires no event, so the page learns of the choice only through this
			// Selection event.
			metamodels.notifyListeners(SWT.Selection, null);
			RepositoryServerFixture.press(shell, IDialogConstants.NEXT_LABEL);
			org.eclipse.swt.widgets.List roots = RepositoryServerFixture.findAll(
					(Composite) dialog.getCurrentPage().getControl(), org.eclipse.swt.widgets.List.class)[0];
			// The roots list shows class names; "EPackage" is what the final assertions check for.
			roots.select(Arrays.asList(roots.getItems()).indexOf("EPackage"));
			roots.notifyListeners(SWT.Selection, null);
			RepositoryServerFixture.press(shell, IDialogConstants.FINISH_LABEL);
		});
		action.run();

		// The test relies on the added model being the first semantic resource of the session.
		Resource added = session.getSemanticResources().iterator().next();
		assertTrue(added instanceof CDOResource);
		// No file name is typed, so this path comes from the defaults the wizard's pages fill in.
		assertEquals("/remoteModelProject/newModel.ecore", ((CDOResource) added).getPath());
		assertTrue(added.getContents().get(0) instanceof EPackage);
		// Commits the model so that a separate transaction can read it.
		session.save(new NullProgressMonitor());
		CDOTransaction other = session.getRepositoryManager().getCurrentCDOSession().openTransaction();
		try {
			assertTrue(other.getResource("/remoteModelProject/newModel.ecore").getContents().get(0) instanceof EPackage);
		} finally {
			other.close();
			// Closed even when an assertion fails; the project and its repository contents are not
			// removed.
			session.close(new NullProgressMonitor());
		}
	}
}
