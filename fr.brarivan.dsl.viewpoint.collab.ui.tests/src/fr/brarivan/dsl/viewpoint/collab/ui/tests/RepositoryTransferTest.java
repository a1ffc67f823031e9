/*
 * Tests the upload, download and drop-to-move paths on one session that all tests share. It is set
 * up once: a modeling project "TransferProject" with a local model.ecore and a representations
 * file, whose session is connected as alice to "repo1". Models are written and read with fresh
 * resource sets outside the session, and repository contents are checked through new transactions
 * on the session's CDO session. Dialogs that the actions open modally are answered by a timer set
 * up before each action runs.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.ConnectionType;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.ExportResourcesFromRepositoryAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.ImportLocalResourcesIntoRepositoryAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.views.MoveLocalResourceToRepoJob;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.business.api.session.DefaultLocalSessionCreationOperation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Jobs 9, 10 and 11: uploading local models, downloading repository resources, and moving a model
 * dropped into a shared modeling project, on a session connected to the repository.
 */
public class RepositoryTransferTest {

	private static RepositoryServer server;

	/**
	 * The project, session and server are static because setup and teardown are class-level and
	 * every test reuses them.
	 */
	private static IProject project;

	private static CollaborativeSession session;

	@BeforeAll
	public static void openSharedSession() throws Exception {
		server = RepositoryServerFixture.startServer();
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("TransferProject");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// The modeling-project nature lets the project's files be handled as modeling resources,
		// which the drop test works with.
		description.setNatureIds(new String[] { ModelingProject.NATURE_ID });
		project.setDescription(description, null);
		// Written with its own resource set, so the file exists on disk before the session is
		// created.
		saveModel(URI.createPlatformResourceURI("/TransferProject/model.ecore", true), "model");
		DefaultLocalSessionCreationOperation operation = new DefaultLocalSessionCreationOperation(
				URI.createPlatformResourceURI("/TransferProject/representations.aird", true), new NullProgressMonitor());
		operation.execute();
		session = (CollaborativeSession) operation.getCreatedSession();
		// Armed before connect(), which asks for the log-in and blocks until it is answered.
		RepositoryServerFixture.answerLogInDialogs("alice", "alice-pwd");
		session.connect(CDOConfigUtils.createRepositoryConfig("localhost", String.valueOf(server.getPort()), "repo1",
				ConnectionType.TCP));
	}

	@AfterAll
	public static void closeSession() throws Exception {
		// The session is closed before the server it is connected to.
		session.close(new NullProgressMonitor());
		server.close();
	}

	@Test
	public void uploadsTheChosenLocalModel() {
		ImportLocalResourcesIntoRepositoryAction action = new ImportLocalResourcesIntoRepositoryAction("Upload");
		action.setSelection(List.of(project));
		// Set up before run(), which blocks in the resource dialog until the timer fills it in.
		answerResourceDialog("platform:/resource/TransferProject/model.ecore");
		action.run();
		// The repository path matches the workspace path, and the root name "model" shows the
		// content was copied.
		assertEquals("model", rootName(openTransaction().getResource("/TransferProject/model.ecore")));
	}

	@Test
	public void downloadsTheSelectedRepositoryResource() throws Exception {
		CDOTransaction transaction = openTransaction();
		transaction.getOrCreateResource("/DownloadProject/remote.ecore").getContents().add(ePackage("remote"));
		// The commit makes the resource visible to the session's resource set loaded below.
		transaction.commit();
		// Loaded through the session's resource set with a cdo URI, so the action is given a
		// repository resource.
		Resource remote = session.getTransactionalEditingDomain().getResourceSet()
				.getResource(URI.createURI("cdo://repo1/DownloadProject/remote.ecore"), true);
		ExportResourcesFromRepositoryAction action = new ExportResourcesFromRepositoryAction("Download");
		action.setSelection(List.of(remote));
		action.run();
		// A fresh resource set reads the downloaded file from the workspace, at the repository
		// path under platform:/resource.
		Resource local = new ResourceSetImpl()
				.getResource(URI.createPlatformResourceURI("/DownloadProject/remote.ecore", true), true);
		assertEquals("remote", rootName(local));
	}

	@Test
	public void movesAModelDroppedIntoTheSharedProjectToTheRepository() throws Exception {
		// Makes the project's representations file shared; the save commits it before the drop
		// happens.
		session.addRemoteRepresentationsSet("/TransferProject/representations.aird");
		session.save(new NullProgressMonitor());
		saveModel(URI.createPlatformResourceURI("/TransferProject/dropped.ecore", true), "dropped");
		// Waits for every job of the move family; without the join the checks below could run
		// before the move finishes.
		Job.getJobManager().join(MoveLocalResourceToRepoJob.FAMILY, null);
		IFile dropped = project.getFile("dropped.ecore");
		// The local file is gone once the model has moved to the repository.
		assertFalse(dropped.exists());
		assertEquals("dropped", rootName(openTransaction().getResource("/TransferProject/dropped.ecore")));
		assertTrue(session.getSemanticResources().stream()
				.anyMatch(r -> r.getURI().toString().equals("cdo://repo1/TransferProject/dropped.ecore")));
	}

	private static CDOTransaction openTransaction() {
		CDORepositoryManager manager = session.getRepositoryManager();
		// A new transaction on each call; it only sees committed state.
		return manager.getCurrentCDOSession().openTransaction();
	}

	private static EPackage ePackage(String name) {
		EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName(name);
		ePackage.setNsURI("http://" + name);
		return ePackage;
	}

	private static void saveModel(URI uri, String name) throws Exception {
		Resource resource = new ResourceSetImpl().createResource(uri);
		resource.getContents().add(ePackage(name));
		// Saved with default options.
		resource.save(null);
	}

	private static String rootName(Resource resource) {
		// Assumes the first root is an EPackage, as ePackage() builds it.
		return ((EPackage) resource.getContents().get(0)).getName();
	}

	/** Types the URI in the next resource dialog of the upload action, then presses OK. */
	private static void answerResourceDialog(String uri) {
		Display display = Display.getCurrent();
		// An anonymous class rather than a lambda, so run() can pass itself as this to reschedule
		// every 50 ms until the dialog opens.
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// The dialog is found by its title, since the shell's data is not checked
					// here.
					if (Messages.ImportLocalResourcesIntoRepositoryAction_resourceSelectionDialogTitle.equals(shell.getText())) {
						RepositoryServerFixture.findAll(shell, Text.class)[0].setText(uri);
						for (Button button : RepositoryServerFixture.findAll(shell, Button.class)) {
							// The OK button is matched by its button id stored as data, not by its
							// label.
							if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData())) {
								button.notifyListeners(SWT.Selection, null);
							}
						}
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}
}
