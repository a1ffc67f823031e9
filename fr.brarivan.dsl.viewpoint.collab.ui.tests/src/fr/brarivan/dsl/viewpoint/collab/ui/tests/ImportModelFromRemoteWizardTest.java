/*
 * Tests the import wizard found in the workbench import registry against a stub repository server
 * started anew for each test. putRemoteModel commits a remote project whose representations file
 * references an Ecore package named "remote". importRemoteModel drives the wizard and tells
 * success from failure by whether the dialog closed. Results are read from the workspace files
 * through fresh resource sets, independent of any open Sirius session. cleanUp closes every Sirius
 * session, deletes the local project and its backups, then stops the server.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.diagram.DDiagram;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.DView;
import org.eclipse.sirius.viewpoint.impl.ViewpointFactoryImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Job 6: File > Import brings a remote model into a new local project, or over an existing one
 * after backing it up.
 */
public class ImportModelFromRemoteWizardTest {

	/**
	 * Also the prefix of the backups, named "LocalProj.bak_" followed by a suffix, so cleanUp and
	 * the backup lookup both match on it.
	 */
	private static final String LOCAL_PROJECT = "LocalProj";

	private final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

	private RepositoryServer server;

	@BeforeEach
	public void putRemoteModel() throws IOException, CommitException {
		server = RepositoryServerFixture.startServer();
		CDOSession session = RepositoryServerFixture.openCDOSession(server, "alice");
		CDOTransaction transaction = session.openTransaction();
		EPackage ePackage = ePackage("remote");
		transaction.getOrCreateResource("/RemoteProject/model.ecore").getContents().add(ePackage);
		DAnalysis analysis = ViewpointFactoryImpl.createDAnalysis();
		// The analysis references the package, so the remote representations file points at the
		// model resource committed in the same transaction.
		analysis.getModels().add(ePackage);
		transaction.getOrCreateResource("/RemoteProject/representations.aird").getContents().add(analysis);
		transaction.commit();
		// Only this setup session is closed; the wizard opens its own connection.
		session.close();
	}

	@AfterEach
	public void cleanUp() throws IOException, CoreException {
		// Sessions are closed before the projects are deleted, since a successful import leaves a
		// session open on the local representations file.
		for (Session session : SessionManager.INSTANCE.getSessions()) {
			session.close(new NullProgressMonitor());
		}
		for (IProject project : root.getProjects()) {
			if (project.getName().startsWith(LOCAL_PROJECT)) {
				// The first true deletes the project's content on disk, the second forces deletion
				// even if out of sync.
				project.delete(true, true, null);
			}
		}
		server.close();
	}

	@Test
	public void importsTheRemoteModelIntoANewProject() {
		// Null means the dialog closed, that is, the import went through.
		assertNull(importRemoteModel(false));
		assertEquals("remote", localPackage(LOCAL_PROJECT));
		// The imported session is open on the local files.
		Session session = SessionManager.INSTANCE
				.getExistingSession(URI.createPlatformResourceURI(LOCAL_PROJECT + "/representations.aird", true));
		// The first semantic resource of the session is the local file, not the repository
		// resource.
		assertEquals(URI.createPlatformResourceURI(LOCAL_PROJECT + "/model.ecore", true),
				session.getSemanticResources().iterator().next().getURI());
	}

	@Test
	public void overridesAnExistingProjectAndKeepsItsBackup() throws CoreException, IOException {
		createLocalProject();

		assertNull(importRemoteModel(true));

		assertEquals("remote", localPackage(LOCAL_PROJECT));
		// orElseThrow fails the test when no backup project was made.
		IProject backup = Arrays.stream(root.getProjects())
				.filter(p -> p.getName().startsWith(LOCAL_PROJECT + ".bak_")).findFirst().orElseThrow();
		assertEquals("local", localPackage(backup.getName()));
	}

	@Test
	public void restoresTheExistingProjectWhenTheImportFails() throws Exception {
		createLocalProject();
		// The remote representations file now references a model that no longer exists.
		CDOSession session = RepositoryServerFixture.openCDOSession(server, "alice");
		CDOTransaction transaction = session.openTransaction();
		transaction.getResource("/RemoteProject/model.ecore").delete(null);
		// Committed before the import so the wizard sees the remote model already deleted.
		transaction.commit();
		session.close();

		// The user's durable locking preference, set to its default during the import, comes back.
		CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING, true);
		try {
			assertEquals(Messages.ImportModelFromRemoteWizard_genericErrorMessage, importRemoteModel(true));
			assertTrue(CDOSiriusActivator.getDefault().getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING));
		} finally {
			// Put back to false even when an assertion fails, so later tests run with durable
			// locking off.
			CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING, false);
		}

		// The failed import left the existing project with its original "local" package.
		assertEquals("local", localPackage(LOCAL_PROJECT));
	}

	@Test
	public void overridesAProjectWhoseSessionIsOpenWithTheRepositorysSet() throws Exception {
		// This first import leaves a session open on the new project, which the second import must
		// then deal with.
		assertNull(importRemoteModel(false));
		// The model and diagram are added only after the first import, so only the second import
		// can have brought them.
		addRemoteDiagram();

		assertNull(importRemoteModel(true));

		// The session left open by the first import holds the repository's set, with the model added
		// since, and so does the file.
		URI airdURI = URI.createPlatformResourceURI(LOCAL_PROJECT + "/representations.aird", true);
		assertHoldsTheRemoteDiagram(SessionManager.INSTANCE.getExistingSession(airdURI));
		// Closing the session and then loading it anew with getSession checks the saved file
		// rather than what was in memory.
		SessionManager.INSTANCE.getExistingSession(airdURI).close(new NullProgressMonitor());
		assertHoldsTheRemoteDiagram(SessionManager.INSTANCE.getSession(airdURI, new NullProgressMonitor()));
	}

	/**
	 * Adds to the remote set a model, and to the remote representations file a diagram of the package of
	 * that model and its descriptor.
	 */
	private void addRemoteDiagram() throws CommitException {
		CDOSession session = RepositoryServerFixture.openCDOSession(server, "alice");
		CDOTransaction transaction = session.openTransaction();
		EPackage added = ePackage("added");
		transaction.getOrCreateResource("/RemoteProject/added.ecore").getContents().add(added);
		Resource aird = transaction.getResource("/RemoteProject/representations.aird");
		// The analysis is the first root, as putRemoteModel committed it.
		DAnalysis analysis = (DAnalysis) aird.getContents().get(0);
		analysis.getModels().add(added);
		DDiagram diagram = ViewpointFactoryImpl.createDDiagram();
		diagram.setName("diagram");
		diagram.setTarget(added);
		// The diagram is a root of the representations resource beside the analysis; the
		// descriptor in a new view links to it.
		aird.getContents().add(diagram);
		DRepresentationDescriptor descriptor = ViewpointFactoryImpl.createDRepresentationDescriptor();
		descriptor.setName("diagram");
		descriptor.setTarget(added);
		descriptor.setRepresentation(diagram);
		DView view = ViewpointFactoryImpl.createDView();
		view.getOwnedRepresentationDescriptors().add(descriptor);
		analysis.getOwnedViews().add(view);
		transaction.commit();
		session.close();
	}

	private static void assertHoldsTheRemoteDiagram(Session session) {
		DAnalysis analysis = (DAnalysis) session.getSessionResource().getContents().get(0);
		// Two models: "remote" from putRemoteModel at index 0, then "added", appended at index 1.
		assertEquals(2, analysis.getModels().size());
		assertEquals("added", ((EPackage) analysis.getModels().get(1)).getName());
		DRepresentationDescriptor descriptor = analysis.getOwnedViews().get(0).getOwnedRepresentationDescriptors().get(0);
		assertEquals("diagram", descriptor.getName());
		assertEquals("diagram", ((DDiagram) descriptor.getRepresentation()).getName());
		assertEquals("added", ((EPackage) descriptor.getTarget()).getName());
	}

	/** Creates the local project with a model.ecore file holding the package "local". */
	private void createLocalProject() throws CoreException, IOException {
		IProject project = root.getProject(LOCAL_PROJECT);
		project.create(null);
		project.open(null);
		// A standalone resource set writes the file through its platform URI, outside any session.
		Resource local = new ResourceSetImpl()
				.createResource(URI.createPlatformResourceURI(LOCAL_PROJECT + "/model.ecore", true));
		local.getContents().add(ePackage("local"));
		local.save(Collections.emptyMap());
	}

	/**
	 * Opens the wizard that plugin.xml registers for File > Import, connects to the repository,
	 * chooses the remote representations file and the local project (overriding it and keeping
	 * the backup if asked), then presses Finish.
	 * 
	 * @return the error message of the location page when the wizard stays open, or null when it
	 *         closed
	 */
	private String importRemoteModel(boolean override) {
		IImportWizard wizard = (IImportWizard) createImportWizard();
		// The wizard starts from an empty selection, so nothing is preselected.
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// Arranges answers with alice's credentials for the log-in dialogs the connection may
			// bring up.
			RepositoryServerFixture.answerLogInDialogs("alice", "alice-pwd");
			Text[] fields = RepositoryServerFixture.findAll((Composite) dialog.getCurrentPage().getControl(), Text.class);
			fields[0].setText("localhost");
			fields[1].setText(String.valueOf(server.getPort()));
			fields[2].setText("repo1");
			press(dialog, Messages.EnterRepositoryLocationWizardPage_testConnectionButtonLabel, true);
			press(dialog, IDialogConstants.NEXT_LABEL, true);

			Composite selectPage = (Composite) dialog.getCurrentPage().getControl();
			// The first text field of the second page takes the local project name.
			RepositoryServerFixture.findAll(selectPage, Text.class)[0].setText(LOCAL_PROJECT);
			if (override) {
				// SWT does not unselect a radio's siblings when setSelection is called, so "no
				// override" is cleared explicitly before "override" is set. The backup check box
				// is left unchecked, so the backup is kept.
				press(dialog, Messages.SelectRemoteResourceAndLocalProjectNamePage_noOverrideLabel, false);
				press(dialog, Messages.SelectRemoteResourceAndLocalProjectNamePage_overrideLabel, true);
				press(dialog, Messages.SelectRemoteResourceAndLocalProjectNamePage_deleteBackupLabel, false);
			}
			press(dialog, IDialogConstants.FINISH_LABEL, true);
			// Window.close sets the shell to null, so a non-null shell means Finish left the
			// dialog open.
			if (dialog.getShell() != null) {
				// The import reports its failure on the location page.
				return wizard.getStartingPage().getErrorMessage();
			}
			// The session opened on the imported project finishes its set-up asynchronously.
			Display display = Display.getCurrent();
			// readAndDispatch returns false once the queue is empty, so this runs every pending
			// event, then stops.
			while (display.readAndDispatch()) {
				// dispatch
			}
			return null;
		} finally {
			// Closes a dialog left open by a failure or an exception, so it does not stay over the
			// next test's dialog.
			if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
				dialog.close();
			}
		}
	}

	/**
	 * Wraps CoreException so importRemoteModel need not declare it.
	 */
	private static Object createImportWizard() {
		try {
			return PlatformUI.getWorkbench().getImportWizardRegistry()
					.findWizard("fr.brarivan.dsl.viewpoint.collab.ui.wizards.ImportModelFromRemoteWizard").createWizard();
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the button's selection and notifies its listeners, as a click does. */
	private static void press(WizardDialog dialog, String label, boolean selected) {
		for (Button button : RepositoryServerFixture.findAll(dialog.getShell(), Button.class)) {
			if (label.equals(button.getText())) {
				assertTrue(button.isEnabled(), label);
				// Only radio buttons and check boxes take the selection state; push buttons only
				// get the event.
				if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) {
					button.setSelection(selected);
				}
				button.notifyListeners(SWT.Selection, null);
				return;
			}
		}
		throw new AssertionError("No button " + label);
	}

	/** Returns the name of the package held by model.ecore in the given project. */
	private static String localPackage(String projectName) {
		// A fresh resource set loads the file from disk, not a session's copy in memory.
		Resource resource = new ResourceSetImpl()
				.getResource(URI.createPlatformResourceURI(projectName + "/model.ecore", true), true);
		return ((EPackage) resource.getContents().get(0)).getName();
	}

	private static EPackage ePackage(String name) {
		EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName(name);
		ePackage.setNsURI("http://" + name);
		ePackage.setNsPrefix(name);
		return ePackage;
	}
}
