/*
 * Each test gets a fresh server holding a shared project: an ecore package with the classes Locked
 * and Free, and a representation set that lists that package as a model, committed by a separate
 * session. The connect helper drives the File > New wizard without blocking. It fills in the port
 * and repository, tests the connection, goes Next, names the project and presses Finish. It
 * returns the location page's error, or null when the dialog closed. The lock test opens a second
 * session that locks the first class. It then answers the Model Explorer's New Representation
 * dialogs with a timer poll. cleanUp closes every Sirius session, deletes the project and stops
 * the server.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.internal.session.SessionHelper;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.dialog.CollabAnalysisSelectorFilteredItemsSelectionDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.impl.ViewpointFactoryImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Job 2: File > New connects a new local project to a representation set of the repository; a
 * repository that goes away before Finish is reported. Job 16: the connected session asks where to
 * store a new representation, and refuses a target the other user locked.
 */
public class ConnectToRemoteWizardTest {

	private static final String PROJECT = "ConnectedProj";

	private static final CDOSiriusPreferenceKeys LOCK_AT_LOCATION_CHANGE = CDOSiriusPreferenceKeys.PREF_LOCK_SEMANTIC_TARGET_AT_REPRESENTATION_LOCATION_CHANGE;

	/**
	 * Started for each test, because one test closes it before Finish.
	 */
	private RepositoryServer server;

	@BeforeEach
	public void putRemoteRepresentationSet() throws Exception {
		server = RepositoryServerFixture.startServer();
		CDOSession session = RepositoryServerFixture.openCDOSession(server, "bob");
		CDOTransaction transaction = session.openTransaction();
		EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName("shared");
		for (String name : new String[] { "Locked", "Free" }) {
			EClass eClass = EcoreFactory.eINSTANCE.createEClass();
			eClass.setName(name);
			ePackage.getEClassifiers().add(eClass);
		}
		// The semantic model and the representation set sit in the same repository folder. The set
		// lists the package as a model, so connecting to it gives the session this package.
		transaction.getOrCreateResource("/SharedProject/model.ecore").getContents().add(ePackage);
		DAnalysis analysis = ViewpointFactoryImpl.createDAnalysis();
		analysis.getModels().add(ePackage);
		transaction.getOrCreateResource("/SharedProject/representations.aird").getContents().add(analysis);
		transaction.commit();
		session.close();
	}

	@AfterEach
	public void cleanUp() throws Exception {
		// Every open Sirius session is closed first; the project is deleted only if a test created
		// it, and the server is closed last.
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
		// The connected project gets its own representation file named after the project. That
		// file references the repository's file through a cdo URI built from the repository name.
		Session session = SessionManager.INSTANCE
				.getExistingSession(URI.createPlatformResourceURI(PROJECT + "/" + PROJECT + ".aird", true));
		assertTrue(session instanceof CollaborativeSession);
		assertTrue(SessionHelper.isSharedSession(session));
		assertTrue(session.getReferencedSessionResources().stream().anyMatch(
				r -> r.getURI().toString().equals("cdo://repo1/SharedProject/representations.aird")));
	}

	@Test
	public void reportsARepositoryThatWentAwayBeforeFinish() {
		// With the server gone, Finish leaves the wizard open and the helper returns the location
		// page's generic error.
		assertEquals(Messages.ConnectToRemoteWizard_genericErrorMessage, connect(true));
		// What the wizard made before the failure is taken back.
		assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT).exists());
	}

	/** A project of that name outside the workspace, whose folder is taken in the workspace, needs the override. */
	@Test
	public void refusesAProjectFolderTakenOnDiskWithoutTheOverride() throws Exception {
		// Creates a project of that name located in a temporary folder. It then makes a folder of
		// the same name under the workspace root, so the workspace default location is occupied on
		// disk.
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(PROJECT);
		description.setLocation(new Path(Files.createTempDirectory("elsewhere").toString()));
		ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT).create(description, null);
		File taken = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(PROJECT).toFile();
		taken.mkdir();
		String refused = null;
		try {
			// A Finish that cannot be pressed makes connect throw IllegalStateException, whose
			// cause names the disabled button. If it returns instead, refused stays null and the
			// assertion fails.
			connect(false);
		} catch (IllegalStateException e) {
			refused = e.getCause().getMessage();
		} finally {
			// Only the folder is removed here; cleanUp deletes the project because it exists.
			taken.delete();
		}
		assertEquals("Disabled button " + IDialogConstants.FINISH_LABEL, refused);
	}

	/**
	 * Job 16: the wizard gives the shared session the lock-aware analysis selector. New Representation,
	 * from the Model Explorer's menu, on an element bob locked shows the location dialog's "already
	 * locked" message with only Cancel, which stops the creation; on a free element, the representation
	 * goes to the shared set alice chooses, and bob sees it after her save.
	 */
	@Test
	public void newRepresentationAsksWhereToStoreItAndRefusesATargetLockedByTheOtherUser() throws Exception {
		CDOSession bob = RepositoryServerFixture.openCDOSession(server, "bob");
		EPackage bobPackage = (EPackage) bob.openTransaction().getResource("/SharedProject/model.ecore").getContents().get(0);
		// The first classifier is "Locked", and the other session locks it.
		CDOLockManager.INSTANCE.acquireLock(Set.<CDOObject> of(CDOUtil.getCDOObject(bobPackage.getEClassifiers().get(0))), true, false);
		CDOSiriusActivator.getDefault().putBooleanCollabPreference(LOCK_AT_LOCATION_CHANGE, true);
		try {
			assertNull(connect(false));
			CollaborativeSession alice = (CollaborativeSession) SessionManager.INSTANCE
					.getExistingSession(URI.createPlatformResourceURI(PROJECT + "/" + PROJECT + ".aird", true));
			// The first semantic resource's first root is the shared package, and the first
			// referenced resource holds the shared set's DAnalysis.
			EPackage alicePackage = (EPackage) alice.getSemanticResources().iterator().next().getContents().get(0);
			EClass locked = (EClass) alicePackage.getEClassifiers().get(0);
			DAnalysis sharedSet = (DAnalysis) alice.getReferencedSessionResources().iterator().next().getContents().get(0);
			// The lock held by the other session reaches this side asynchronously. The loop pumps
			// events for up to 5 seconds and sleeps 20 ms when none are pending. It does not fail
			// on timeout, so the assertions below catch a lock that never arrived.
			long end = System.currentTimeMillis() + 5000;
			while (!CDOLockManager.INSTANCE.isLockedByOthers(locked) && System.currentTimeMillis() < end) {
				if (!Display.getCurrent().readAndDispatch()) {
					Thread.sleep(20);
				}
			}

			// The result lists the dialog's labels, then the marker "buttons:", then the button
			// labels. A tail of only Cancel, and no views in the shared set, show that the
			// creation stopped.
			List<String> seen = newRepresentation(locked, "refused", IDialogConstants.CANCEL_LABEL);
			assertTrue(seen.contains(Messages.CollabAnalysisSelectorFilteredItemsSelectionDialog_messageAlreadyLockedTarget), seen.toString());
			assertEquals(List.of(IDialogConstants.CANCEL_LABEL), seen.subList(seen.indexOf("buttons:") + 1, seen.size()));
			assertTrue(sharedSet.getOwnedViews().isEmpty());

			// The second classifier is "Free", and the OK there creates the representation in the
			// shared set.
			seen = newRepresentation(alicePackage.getEClassifiers().get(1), "free diagram", IDialogConstants.OK_LABEL);
			assertTrue(seen.contains(Messages.CollabAnalysisSelectorFilteredItemsSelectionDialog_messageSaveASAP), seen.toString());
			assertEquals("free diagram", sharedSet.getOwnedViews().get(0).getOwnedRepresentationDescriptors().get(0).getName());
			// Saving commits to the repository, so the other session's new transaction reads the
			// descriptor and its target Free.
			alice.save(new NullProgressMonitor());
			DAnalysis bobSet = (DAnalysis) bob.openTransaction().getResource("/SharedProject/representations.aird").getContents().get(0);
			DRepresentationDescriptor descriptor = bobSet.getOwnedViews().get(0).getOwnedRepresentationDescriptors().get(0);
			assertEquals("free diagram", descriptor.getRepresentation().getName());
			assertEquals("Free", ((EClass) descriptor.getTarget()).getName());
		} finally {
			// A null value clears the lock preference, and the other session closes whatever the
			// assertions did.
			CDOSiriusActivator.getDefault().putCollabPreference(LOCK_AT_LOCATION_CHANGE, null);
			bob.close();
		}
	}

	/**
	 * Selects New Representation on the element in the Model Explorer's menu, answers its name and,
	 * in the location dialog, selects the shared set's row and presses the given button.
	 * 
	 * @return the texts of the location dialog's labels, then "buttons:" and its buttons' labels
	 */
	private static List<String> newRepresentation(EObject element, String name, String button) throws Exception {
		// The viewer is refreshed, expanded and then given the selection, so the element has an
		// item to select before the context menu is used.
		CommonViewer viewer = ((CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.sirius.ui.tools.views.model.explorer")).getCommonViewer();
		viewer.refresh();
		viewer.expandAll();
		viewer.setSelection(new StructuredSelection(element));
		List<String> seen = new ArrayList<>();
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		Runnable[] poll = new Runnable[1];
		// The poll answers two dialogs. The emptiness check answers the name dialog once, since
		// "named" is then recorded. In the location dialog, each row ending in "(shared in repo1)"
		// is selected with an explicit event. seen is then cleared and refilled with the labels,
		// the marker and the buttons before the given button is pressed. Polling stops after 10
		// seconds, leaving seen empty or holding only "named".
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && "New Representation".equals(shell.getText()) && seen.isEmpty()) {
					seen.add("named");
					RepositoryServerFixture.findAll(shell, Text.class)[0].setText(name);
					RepositoryServerFixture.press(shell, IDialogConstants.OK_LABEL);
				} else if (shell.isVisible() && shell.getData() instanceof CollabAnalysisSelectorFilteredItemsSelectionDialog) {
					Table table = RepositoryServerFixture.findAll(shell, Table.class)[0];
					for (TableItem item : table.getItems()) {
						if (item.getText().endsWith("(shared in repo1)")) {
							table.setSelection(item);
							Event event = new Event();
							event.item = item;
							table.notifyListeners(SWT.Selection, event);
						}
					}
					seen.clear();
					Arrays.stream(RepositoryServerFixture.findAll(shell, Label.class)).forEach(label -> seen.add(label.getText()));
					seen.add("buttons:");
					Arrays.stream(RepositoryServerFixture.findAll(shell, Button.class)).forEach(b -> seen.add(b.getText()));
					RepositoryServerFixture.press(shell, button);
					return;
				}
			}
			if (System.currentTimeMillis() < end) {
				display.timerExec(50, poll[0]);
			}
		};
		// The timer is armed before the menu item runs, because the dialogs it opens block the
		// caller.
		display.timerExec(50, poll[0]);
		RepositoryServerFixture.selectMenuItem(viewer.getTree().getMenu(), "New Representation");
		return seen;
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
			// A CoreException from creating the wizard is wrapped, so callers need no checked
			// exception.
			wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
					.findWizard("fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.ConnectToRemoteWizard").createWizard();
		} catch (org.eclipse.core.runtime.CoreException e) {
			throw new IllegalStateException(e);
		}
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// With blocking off, open returns at once and the test drives the widgets itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// Log-in answers are armed before the connection test that needs them.
			RepositoryServerFixture.answerLogInDialogs("alice", "alice-pwd");
			// The host field at index 0 keeps its value; index 1 takes the port and index 2 the
			// repository name.
			Text[] fields = RepositoryServerFixture.findAll((Composite) dialog.getCurrentPage().getControl(), Text.class);
			fields[1].setText(String.valueOf(server.getPort()));
			fields[2].setText("repo1");
			RepositoryServerFixture.press(dialog.getShell(), Messages.EnterRepositoryLocationWizardPage_testConnectionButtonLabel);
			RepositoryServerFixture.press(dialog.getShell(), IDialogConstants.NEXT_LABEL);
			// The first text field of the page reached by Next takes the project name.
			RepositoryServerFixture.findAll((Composite) dialog.getCurrentPage().getControl(), Text.class)[0].setText(PROJECT);
			if (stopServerBeforeFinish) {
				// Network-failure dialogs that follow the shutdown are closed by the fixture, and
				// a short pause follows the close before Finish.
				RepositoryServerFixture.closeNetworkFailureDialogs();
				server.close();
				Thread.sleep(200);
			}
			RepositoryServerFixture.press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
			// JFace returns a null shell once the dialog has closed. Otherwise the error shown on
			// the starting page, the location page, is returned.
			return dialog.getShell() == null ? null : wizard.getStartingPage().getErrorMessage();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			// The dialog is closed only while its shell is still alive, so later tests start
			// without a wizard open.
			if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
				dialog.close();
			}
		}
	}
}
