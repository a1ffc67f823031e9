/*
 * Tests run in method-name order over static state built once: the server, alice's session on
 * liveProject with a shared diagram open in an editor, bob's plain CDO session, and alice's second
 * session on otherLiveProject. Each test makes a change through one user or session, then runs the
 * UI event loop with waitUntil until the workbench reflects it. The order is needed: c empties
 * liveProject's model, ca creates the otherLiveProject model that cd targets, and d stops the
 * server, so it runs last. closeDialogsTitled closes dialogs from a UI-thread timer, which fires
 * only while waitUntil or another event loop runs.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.dialogs.CommitDescriptionDialog;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.session.UICollaborativeSessionImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.diagram.DDiagram;
import org.eclipse.sirius.ui.business.api.dialect.DialectUIManager;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.sirius.ui.business.api.session.SessionUIManager;
import org.eclipse.sirius.ui.tools.api.views.common.item.ProjectDependenciesItem;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.DView;
import org.eclipse.sirius.viewpoint.impl.ViewpointFactoryImpl;
import org.eclipse.sirius.ui.tools.api.views.common.item.AnalysisResourceItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.cdo.ResourceEditor;
import stubs.server.RepositoryServer;
import stubs.sirius.RepresentationEditor;

/**
 * Jobs 24, 25, 26, 28, 29: alice has a shared diagram open; bob, the other user of the same server, renames it
 * and then deletes its semantic element. Alice's editor follows, then closes; a change in her other session, where
 * no editor was ever open, is saved with a description; the Model Explorer shows
 * the shared resources and opens one on a double-click; bob's commits reach a session that is being read, and its
 * explorer; bob deleting the model of a target closes the editor; stopping the server closes alice's UI session and her other shared session of
 * the repository with the network-loss message.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
public class LiveSharedSessionTest {

	private static RepositoryServer server;

	private static CollaborativeSession alice;

	/** Alice's second shared project on the same repository. */
	private static CollaborativeSession aliceOther;

	private static IProject project;

	private static CDOSession bob;

	/**
	 * The diagram editor opened in setup, which tests a and c inspect.
	 */
	private static IEditorPart editor;

	@BeforeAll
	public static void shareADiagram() throws Exception {
		server = RepositoryServerFixture.startServer();
		alice = RepositoryServerFixture.openConnectedSession(server, "liveProject");
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("liveProject");
		// The model resource is created directly in alice's repository transaction; only its
		// contents go through the command below.
		CDOTransaction transaction = alice.getRepositoryManager().getOrCreateTransaction(alice);
		CDOResource model = transaction.createResource("/liveProject/model.live");
		DAnalysis remoteAnalysis = alice.addRemoteRepresentationsSet("/liveProject/shared.aird");
		DDiagram diagram = ViewpointFactoryImpl.createDDiagram();
		TransactionalEditingDomain domain = alice.getTransactionalEditingDomain();
		// The changes run as a command on the session's transactional editing domain, which
		// rejects writes made outside a transaction.
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			@Override
			protected void doExecute() {
				EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
				ePackage.setName("live");
				model.getContents().add(ePackage);
				diagram.setName("diagram");
				diagram.setTarget(ePackage);
				// The diagram becomes a root of the remote representations resource, and the
				// descriptor in a new view carries its name and target.
				remoteAnalysis.eResource().getContents().add(diagram);
				DView view = ViewpointFactoryImpl.createDView();
				DRepresentationDescriptor descriptor = ViewpointFactoryImpl.createDRepresentationDescriptor();
				descriptor.setName("diagram");
				descriptor.setTarget(ePackage);
				descriptor.setRepresentation(diagram);
				view.getOwnedRepresentationDescriptors().add(descriptor);
				remoteAnalysis.getOwnedViews().add(view);
			}
		});
		alice.addSemanticResource(model.getURI(), new NullProgressMonitor());
		// Saving is what puts the shared set where bob's transaction in the first test reads it.
		alice.save(new NullProgressMonitor());
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.eclipse.sirius.ui.tools.views.model.explorer");
		IEditingSession uiSession = SessionUIManager.INSTANCE.getOrCreateUISession(alice);
		// The UI session must be the collaborative implementation for the editor and close
		// behaviour tested below.
		assertTrue(uiSession instanceof UICollaborativeSessionImpl);
		uiSession.open();
		editor = DialectUIManager.INSTANCE.openEditor(alice, diagram, new NullProgressMonitor());

		bob = RepositoryServerFixture.openCDOSession(server, "bob");
		// Opened after bob; its shared set is used from test ca on.
		aliceOther = RepositoryServerFixture.openConnectedSession(server, "otherLiveProject");
		aliceOther.addRemoteRepresentationsSet("/otherLiveProject/shared.aird");
	}

	@AfterAll
	public static void stopServer() throws Exception {
		bob.close();
		for (CollaborativeSession session : new CollaborativeSession[] { alice, aliceOther }) {
			// Test d may already have closed both sessions, so only open ones are closed.
			if (session.isOpen()) {
				session.close(new NullProgressMonitor());
			}
		}
		server.close();
	}

	@Test
	public void a_commitOfTheOtherUserRefreshesTheOpenEditor() throws Exception {
		CDOTransaction transaction = bob.openTransaction();
		// Looks for the diagram by type among the roots, since the resource also holds the
		// analysis.
		DDiagram diagram = (DDiagram) transaction.getResource("/liveProject/shared.aird").getContents().stream()
				.filter(DDiagram.class::isInstance).findFirst().get();
		diagram.setName("renamed");
		transaction.commit();
		waitUntil(() -> "renamed".equals(editor.getTitle()));
		// After the remote rename the editor text ends with the frozen state; only then is Refresh
		// pressed.
		waitUntil(() -> ((RepresentationEditor) editor).getText().endsWith("State: frozen"));
		assertTrue(((RepresentationEditor) editor).getText().startsWith("Representation: renamed"));
		// The unfreeze waits for its unlock, then tells the editor at once that it is editable.
		RepositoryServerFixture.press(editor.getSite().getShell(), "Refresh");
		assertTrue(((RepresentationEditor) editor).getText().endsWith("State: editable"));
	}

	@Test
	public void b_modelExplorerShowsTheSharedResourcesOutOfProjectDependencies() throws Exception {
		IProjectDescription description = project.getDescription();
		// Replaces all the project's natures with the modeling-project nature alone.
		description.setNatureIds(new String[] { ModelingProject.NATURE_ID });
		project.setDescription(description, null);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		CommonViewer viewer = ((CommonNavigator) page.showView("org.eclipse.sirius.ui.tools.views.model.explorer"))
				.getCommonViewer();
		// Refreshed after the nature change, then expanded one level so the project's child items
		// exist.
		viewer.refresh();
		viewer.expandToLevel(project, 1);
		List<Object> projectChildren = children(viewer, item(viewer.getTree().getItems(), project));
		assertTrue(projectChildren.stream().anyMatch(
				child -> child instanceof CDOResource && "model.live".equals(((CDOResource) child).getName())));
		Object dependencies = projectChildren.stream().filter(ProjectDependenciesItem.class::isInstance).findFirst().get();
		viewer.expandToLevel(dependencies, 1);
		// No CDO resource may appear under Project Dependencies, either directly or wrapped in an
		// AnalysisResourceItem (&& binds tighter than ||).
		assertFalse(children(viewer, item(item(viewer.getTree().getItems(), project).getItems(), dependencies)).stream()
				.anyMatch(child -> child instanceof CDOResource
						|| child instanceof AnalysisResourceItem && ((AnalysisResourceItem) child).getWrappedObject() instanceof CDOResource));
	}

	/** No editor is registered for the name "model.live", so the CDO editor opens the resource. */
	@Test
	public void ba_doubleClickOnASharedResourceOpensItInTheCDOEditor() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		CommonViewer viewer = ((CommonNavigator) page.showView("org.eclipse.sirius.ui.tools.views.model.explorer"))
				.getCommonViewer();
		viewer.expandToLevel(project, 1);
		TreeItem projectItem = item(viewer.getTree().getItems(), project);
		// The first CDO resource under the project, the shared "model.live".
		Object model = children(viewer, projectItem).stream().filter(CDOResource.class::isInstance).findFirst().get();
		Event doubleClick = new Event();
		// A DefaultSelection event carrying the tree item is what SWT sends on a double-click.
		doubleClick.item = item(projectItem.getItems(), model);
		RepositoryServerFixture.answerLogInDialogs("alice", "alice-pwd");
		viewer.getTree().notifyListeners(SWT.DefaultSelection, doubleClick);
		IEditorPart opened = page.getActiveEditor();
		assertEquals("org.eclipse.emf.cdo.ui.CDOEditor", opened.getSite().getId());
		assertEquals("Resource: /liveProject/model.live\nEPackage live", ((ResourceEditor) opened).getText());
		// Closed without saving so test c counts only the diagram editor.
		page.closeEditor(opened, false);
	}

	@Test
	public void c_remoteDeletionOfTheTargetClosesTheEditor() throws Exception {
		// The poller starts before bob's commit so the dialog shown on closing is caught.
		List<String> closingDialogs = closeDialogsTitled(RepresentationEditor.CLOSING_DIALOG_TITLE);
		CDOTransaction transaction = bob.openTransaction();
		// Clearing the contents removes the EPackage, the diagram's target, but keeps the
		// resource.
		transaction.getResource("/liveProject/model.live").getContents().clear();
		transaction.commit();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		waitUntil(() -> page.getEditorReferences().length == 0);
		// The list holds label texts and polling stops at the first gathered message, so one entry
		// means a single non-empty label in a single dialog.
		assertEquals(1, closingDialogs.size());
	}

	/** Job 24: a change made in a session where no editor was ever open is saved, and committed with the description asked. */
	@Test
	public void ca_aChangeMadeWithNoEditorOpenIsCommittedWithTheDescriptionAsked() throws Exception {
		// With this preference on, the commit asks for a description; the finally block turns it
		// off again.
		CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DESCRIPTION_ON_COMMIT, true);
		try {
			SessionUIManager.INSTANCE.getOrCreateUISession(aliceOther).open();
			// Scheduled on the UI thread before the change, so the description dialog is filled
			// and confirmed once it shows.
			Display.getCurrent().timerExec(50, () -> RepositoryServerFixture.answer(CommitDescriptionDialog.class, shell -> {
				RepositoryServerFixture.findAll(shell, Text.class)[0].setText("Changed with no editor open");
				RepositoryServerFixture.press(shell, "&OK");
			}));
			CDOResource model = aliceOther.getRepositoryManager().getOrCreateTransaction(aliceOther).createResource("/otherLiveProject/model.live");
			TransactionalEditingDomain domain = aliceOther.getTransactionalEditingDomain();
			domain.getCommandStack().execute(new RecordingCommand(domain) {
				@Override
				protected void doExecute() {
					model.getContents().add(EcoreFactory.eINSTANCE.createEPackage());
				}
			});
			// Passes only once the repository's commit comments, read through bob's session, hold
			// the text typed in the dialog.
			waitUntil(() -> RepositoryServerFixture.commitComments(bob).contains("Changed with no editor open"));
		} finally {
			CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DESCRIPTION_ON_COMMIT, false);
		}
	}

	/**
	 * Jobs 25, 28: bob renames a shared representation and commits, again and again, while alice's workbench
	 * reads her other session, on its UI thread and in the background (as its decorators do); each commit
	 * reaches the session whole, no read fails, and none of bob's next commits is refused.
	 */
	@Test
	public void cb_eachCommitOfTheOtherUserReachesASessionThatIsBeingRead() throws Exception {
		CDOTransaction transaction = bob.openTransaction();
		DView view = ViewpointFactoryImpl.createDView();
		DRepresentationDescriptor descriptor = ViewpointFactoryImpl.createDRepresentationDescriptor();
		view.getOwnedRepresentationDescriptors().add(descriptor);
		((DAnalysis) transaction.getResource("/otherLiveProject/shared.aird").getContents().get(0)).getOwnedViews().add(view);
		CommonViewer viewer = ((CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.sirius.ui.tools.views.model.explorer")).getCommonViewer();
		DAnalysis main = (DAnalysis) aliceOther.getSessionResource().getContents().get(0);
		AtomicBoolean reading = new AtomicBoolean(true);
		List<RuntimeException> readFailures = new CopyOnWriteArrayList<>();
		// Reads the shared names in a loop on another thread. Failures are stored rather than lost
		// with the thread, in a list safe for both threads.
		Thread background = new Thread(() -> {
			while (reading.get()) {
				try {
					sharedNames(main);
				} catch (RuntimeException e) {
					readFailures.add(e);
				}
			}
		});
		background.start();
		try {
			// 40 rounds; each commit renames the descriptor, and the first one also adds the view.
			for (int round = 0; round < 40; round++) {
				String name = "round " + round;
				descriptor.setName(name);
				transaction.commit();
				waitUntil(() -> {
					// Refreshing and expanding inside the condition makes the UI thread read the
					// session too, alongside the background thread.
					viewer.refresh();
					viewer.expandAll();
					return sharedNames(main).contains(name);
				});
			}
		} finally {
			// The reader is stopped and joined even after a timeout, so it never outlives the
			// test.
			reading.set(false);
			background.join();
		}
		// Comparing with an empty list shows any failures in the assertion message.
		assertEquals(List.of(), readFailures);
	}

	/** Jobs 25, 28: the explorer shows only the representations of alice's other session, and bob's rename of one. */
	@Test
	public void cc_anExplorerThatShowsNoModelElementShowsTheRenameOfTheOtherUser() throws Exception {
		CommonViewer viewer = ((CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.sirius.ui.tools.views.model.explorer")).getCommonViewer();
		// The refreshes that the earlier tests left queued run first.
		AtomicBoolean drained = new AtomicBoolean();
		// This runnable is queued behind the pending async work, so once it has run the earlier
		// refreshes have too.
		Display.getCurrent().asyncExec(() -> drained.set(true));
		waitUntil(drained::get);
		viewer.expandAll();
		CDOTransaction transaction = bob.openTransaction();
		DAnalysis shared = (DAnalysis) transaction.getResource("/otherLiveProject/shared.aird").getContents().get(0);
		// Renames the first descriptor of the first view of the shared set.
		shared.getOwnedViews().get(0).getOwnedRepresentationDescriptors().get(0).setName("seen in the explorer");
		transaction.commit();
		waitUntil(() -> shows(viewer.getTree().getItems(), "seen in the explorer"));
	}

	/** Job 25: bob deletes the model of the target of alice's open diagram, and her editor is closed with the dialog. */
	@Test
	public void cd_deletionOfTheModelOfTheTargetClosesTheEditor() throws Exception {
		List<String> closingDialogs = closeDialogsTitled(RepresentationEditor.CLOSING_DIALOG_TITLE);
		// The model resource created by test ca.
		CDOResource model = aliceOther.getRepositoryManager().getOrCreateTransaction(aliceOther).getResource("/otherLiveProject/model.live");
		// The first referenced analysis is the shared set the diagram is added to.
		DAnalysis shared = ((DAnalysis) aliceOther.getSessionResource().getContents().get(0)).getReferencedAnalysis().get(0);
		DDiagram diagram = ViewpointFactoryImpl.createDDiagram();
		TransactionalEditingDomain domain = aliceOther.getTransactionalEditingDomain();
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			@Override
			protected void doExecute() {
				diagram.setName("on the model");
				// The target is the package that test ca put as the model's first root.
				diagram.setTarget((EObject) model.getContents().get(0));
				shared.eResource().getContents().add(diagram);
			}
		});
		// Saved so the diagram and its target reference reach the repository before bob deletes
		// the model.
		aliceOther.save(new NullProgressMonitor());
		DialectUIManager.INSTANCE.openEditor(aliceOther, diagram, new NullProgressMonitor());
		CDOTransaction transaction = bob.openTransaction();
		// Deletes the whole resource, where test c only cleared its contents.
		transaction.getResource("/otherLiveProject/model.live").delete(null);
		transaction.commit();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		waitUntil(() -> page.getEditorReferences().length == 0);
		assertEquals(1, closingDialogs.size());
	}

	/**
	 * Depth-first search through every item below the given ones, matching any text that contains
	 * the string.
	 */
	private static boolean shows(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (item.getText().contains(text) || shows(item.getItems(), text)) {
				return true;
			}
		}
		return false;
	}

	/** Returns the names of the representations of the shared sets that the analysis references. */
	private static List<String> sharedNames(DAnalysis main) {
		// Called from both the UI thread and the reader thread in test cb; it reads only names,
		// never changes the model.
		return main.getReferencedAnalysis().stream().flatMap(analysis -> analysis.getOwnedViews().stream())
				.flatMap(shared -> shared.getOwnedRepresentationDescriptors().stream()).map(DRepresentationDescriptor::getName)
				.collect(Collectors.toList());
	}

	@Test
	public void d_stoppingTheServerClosesEverySharedSessionOfTheRepositoryWithTheNetworkLossMessage() throws Exception {
		// Both dialog handlers are set before the server stops, since closing it brings up the
		// dialogs.
		List<String> messages = closeDialogsTitled(Messages.UISiriusRemoteExceptionHandler_networkBreakdownDialogTitle);
		RepositoryServerFixture.closeNetworkFailureDialogs();
		server.close();
		// Waits for the message and for both sessions to close, which the network loss causes.
		waitUntil(() -> !messages.isEmpty() && !alice.isOpen() && !aliceOther.isOpen());
		assertEquals("The repository server cannot be reached.", messages.get(0));
		// The UI session of alice's session is gone too.
		assertNull(SessionUIManager.INSTANCE.getUISession(alice));
	}

	/** Closes the dialogs of the title as they open, and gathers their messages. */
	private static List<String> closeDialogsTitled(String title) {
		// A plain list is enough, since only the UI-thread timer adds to it; callers get it at
		// once and it fills later.
		List<String> messages = new ArrayList<>();
		Display display = Display.getCurrent();
		// A one-element array lets the runnable reschedule itself, which a lambda cannot do
		// through a local variable it initializes.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				// Hidden shells of the title are skipped until they show.
				if (title.equals(shell.getText()) && shell.isVisible()) {
					for (Label label : RepositoryServerFixture.findAll(shell, Label.class)) {
						// Labels with no text, such as an image label, are not gathered.
						if (!label.getText().isEmpty()) {
							messages.add(label.getText());
						}
					}
					shell.close();
				}
			}
			// Polls again every 50 ms until a message has been gathered, then stops.
			if (messages.isEmpty()) {
				display.timerExec(50, poll[0]);
			}
		};
		display.timerExec(50, poll[0]);
		return messages;
	}

	private static TreeItem item(TreeItem[] items, Object data) {
		for (TreeItem item : items) {
			// Only the given items are searched, not their descendants; a missing item fails with
			// an IllegalStateException.
			if (data.equals(item.getData())) {
				return item;
			}
		}
		throw new IllegalStateException("No item for " + data);
	}

	private static List<Object> children(CommonViewer viewer, TreeItem item) {
		List<Object> children = new ArrayList<>();
		// Child items exist only after the tree item has been expanded, so callers expand first.
		for (TreeItem child : item.getItems()) {
			children.add(child.getData());
		}
		return children;
	}

	/** Runs the event loop until the condition holds, testing it at least every 5 ms. */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		Display display = Display.getCurrent();
		// Gives up after 15 seconds with an AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out");
			}
			// Sleeps only when no event was pending, so queued events run back to back.
			if (!display.readAndDispatch()) {
				Thread.sleep(5);
			}
		}
	}
}
