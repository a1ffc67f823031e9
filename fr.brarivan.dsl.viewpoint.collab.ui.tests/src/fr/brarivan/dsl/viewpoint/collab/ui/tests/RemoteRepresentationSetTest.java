/*
 * Tests the action that connects a representations file to a shared representation set, on a
 * session connected as alice to "repo1" of a server that all the class's tests share. Each wizard
 * run is scripted before action.run(), since run() blocks in the wizard and the scripted steps
 * fire from a display timer inside that blocking loop. The test first creates a set and checks the
 * session, its analysis selector and, after the save, a second transaction on the repository. It
 * then commits another set and runs the action again to read which existing sets the wizard
 * offers.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.ConnectToRemoteResourceSetAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.session.RemoteDAnalysisSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.sirius.business.internal.session.danalysis.DAnalysisSessionImpl;
import org.eclipse.sirius.viewpoint.impl.ViewpointFactoryImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Job 8: the "Connect to a Shared Representation Set" action on a connected session creates a new
 * shared representation set that the session references, committed on save; the session then asks
 * where its new representations go.
 */
public class RemoteRepresentationSetTest {

	/**
	 * Typed into the wizard, then looked up among the session's referenced resources and in the
	 * repository, so all three checks use the same path.
	 */
	private static final String PATH = "/remoteSetProject/shared.aird";

	private static RepositoryServer server;

	@BeforeAll
	public static void startServer() throws IOException {
		// The fixture binds port 0, so the server takes a free port; it is closed once, after
		// every test of the class.
		server = RepositoryServerFixture.startServer();
	}

	@AfterAll
	public static void stopServer() throws IOException {
		server.close();
	}

	@Test
	public void createsASharedRepresentationSet() throws Exception {
		// The fixture creates this project, and creating a project that already exists fails, so
		// the name must differ from other classes' projects.
		CollaborativeSession session = RepositoryServerFixture.openConnectedSession(server, "remoteSetProject");
		ConnectToRemoteResourceSetAction action = new ConnectToRemoteResourceSetAction();
		// The representations file the fixture's session creation wrote in this project.
		action.setSelection(List.of(ResourcesPlugin.getWorkspace().getRoot().getFile(new Path("/remoteSetProject/representations.aird"))));
		// Must be called before action.run(): the fixture polls every 50 ms for a visible wizard
		// and closes it after the steps if they left it open.
		RepositoryServerFixture.driveNextWizardDialog(dialog -> {
			// The location page is filled from the session; creating a new set is preselected.
			RepositoryServerFixture.press(dialog.getShell(), IDialogConstants.NEXT_LABEL);
			// The second Next moves past the create-or-connect choice. press throws if Next is
			// disabled, so a location page left unfilled fails here.
			RepositoryServerFixture.press(dialog.getShell(), IDialogConstants.NEXT_LABEL);
			// findAll walks children depth-first in order, so index 0 is the first text field on
			// the current page.
			RepositoryServerFixture.findAll((Composite) dialog.getCurrentPage().getControl(), Text.class)[0].setText(PATH);
			RepositoryServerFixture.press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		});
		// Returns only once the scripted wizard has finished.
		action.run();

		assertTrue(session.getReferencedSessionResources().stream()
				.anyMatch(resource -> resource instanceof CDOResource && PATH.equals(((CDOResource) resource).getPath())));
		// Now shared, the session asks where a new representation goes (job 16).
		assertTrue(((DAnalysisSessionImpl) session).getAnalysisSelector() instanceof RemoteDAnalysisSelector);
		// The save commits the new set; a separate transaction only sees committed state.
		session.save(new NullProgressMonitor());
		// This transaction is opened on the session's own CDO session but is separate from the
		// session's transaction.
		CDOTransaction other = session.getRepositoryManager().getCurrentCDOSession().openTransaction();
		try {
			assertTrue(other.hasResource(PATH));
			// The set, now in the session, is not offered again among the existing ones; another is.
			other.getOrCreateResource("/remoteSetProject/other.aird").getContents().add(ViewpointFactoryImpl.createDAnalysis());
			// The commit lets the second wizard run list other.aird among the repository's sets.
			other.commit();
			// Filled inside the dialog callback; if the wizard never reaches the combo, the list
			// stays empty and the equality check fails.
			List<String> offered = new ArrayList<>();
			RepositoryServerFixture.driveNextWizardDialog(dialog -> {
				RepositoryServerFixture.press(dialog.getShell(), IDialogConstants.NEXT_LABEL);
				// get() throws if no button carries the label, which stops the scripted steps.
				Button existing = Arrays.stream(RepositoryServerFixture.findAll(dialog.getShell(), Button.class)).filter(button ->
						Messages.CreateOrConnectToRemoteRepresentationSetWizardPage_addExistingRemoteRepresentationSetLabel.equals(button.getText()))
						.findFirst().get();
				existing.setSelection(true);
				// setSelection fires no event, so the Selection event is sent by hand for the page
				// to switch to the existing-set mode.
				existing.notifyListeners(SWT.Selection, null);
				RepositoryServerFixture.press(dialog.getShell(), IDialogConstants.NEXT_LABEL);
				// The items are copied while the page is alive, because the fixture closes the
				// dialog right after these steps.
				offered.addAll(Arrays.asList(RepositoryServerFixture.findAll((Composite) dialog.getCurrentPage().getControl(), Combo.class)[0].getItems()));
			});
			action.run();
			// The expected list holds exactly one entry, so the exclusion of shared.aird and the
			// presence of other.aird are both checked.
			assertEquals(List.of("/remoteSetProject/other.aird"), offered);
		} finally {
			// Runs even when an assertion fails, so the transaction and session do not leak into
			// other tests; the server is closed in stopServer.
			other.close();
			session.close(new NullProgressMonitor());
		}
	}
}
