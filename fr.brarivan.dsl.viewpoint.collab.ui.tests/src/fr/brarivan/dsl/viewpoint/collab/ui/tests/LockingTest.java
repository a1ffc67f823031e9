/*
 * Tests collaborative locking between two users of one repository server. The one-time setup has
 * alice's collaborative session commit a shared package with one class and a shared diagram
 * descriptor. Bob then opens a plain CDO session and reads the same objects from his own
 * transaction, so each alice/bob field pair is one repository object seen from two views. Each
 * test drives alice's workbench through the Model Explorer, menus and handler commands, then pumps
 * the SWT event loop until bob's view shows the change. All tests share the static fields, and
 * each one releases the locks it takes so the next test starts unlocked.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.sirius.ext.jface.viewers.IToolTipProvider;
import org.eclipse.sirius.diagram.DDiagram;
import org.eclipse.sirius.ui.business.api.dialect.DialectUIManager;
import org.eclipse.sirius.ui.business.api.session.SessionUIManager;
import org.eclipse.sirius.ui.tools.internal.views.common.item.RepresentationItemImpl;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.DView;
import org.eclipse.sirius.viewpoint.impl.ViewpointFactoryImpl;
import org.eclipse.sirius.viewpoint.provider.Messages;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.server.RepositoryServer;

/**
 * Jobs 12-15, 17-19: alice locks and unlocks a shared element through the lock commands, and a shared
 * representation through the Model Explorer's menu; bob, the other user of the same server, sees her
 * locks and her name in the tooltip; her Lock on an element he holds gives her the permission message.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
public class LockingTest {

	/**
	 * Started once for the whole class and closed in stopServer after both sessions.
	 */
	private static RepositoryServer server;

	/**
	 * The session that every UI command acts on, since it is the one shown in the Model Explorer.
	 */
	private static CollaborativeSession alice;

	/**
	 * A bare CDO session with no Sirius session, used to watch lock states arrive from the server
	 * and to hold locks against alice.
	 */
	private static CDOSession bob;

	/**
	 * These fields are assigned inside the recording command's anonymous class, which cannot
	 * assign local variables, so they are static.
	 */
	private static EPackage alicePackage;

	private static EClass aliceClass;

	/**
	 * The same class as aliceClass, read through bob's transaction; lock assertions on it only
	 * pass after the server has notified bob's view.
	 */
	private static EClass bobClass;

	private static DRepresentationDescriptor aliceDescriptor;

	private static DRepresentationDescriptor bobDescriptor;

	@BeforeAll
	public static void shareAModel() throws Exception {
		// Setup order matters: alice commits first, then bob opens, so bob's transaction can
		// already read both resources.
		server = RepositoryServerFixture.startServer();
		alice = RepositoryServerFixture.openConnectedSession(server, "lockProject");
		// The semantic resource is created in the transaction the repository manager keeps for
		// alice's session, so her save commits it together with the representations set.
		CDOTransaction transaction = alice.getRepositoryManager().getOrCreateTransaction(alice);
		CDOResource resource = transaction.createResource("/lockProject/model.ecore");
		DAnalysis sharedSet = alice.addRemoteRepresentationsSet("/lockProject/shared.aird");
		TransactionalEditingDomain domain = alice.getTransactionalEditingDomain();
		// The transactional editing domain only lets the model change inside a write transaction,
		// so every change goes through a recording command on its command stack.
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			@Override
			protected void doExecute() {
				alicePackage = EcoreFactory.eINSTANCE.createEPackage();
				alicePackage.setName("shared");
				aliceClass = EcoreFactory.eINSTANCE.createEClass();
				aliceClass.setName("Shared");
				alicePackage.getEClassifiers().add(aliceClass);
				resource.getContents().add(alicePackage);
				DDiagram diagram = ViewpointFactoryImpl.createDDiagram();
				diagram.setName("diagram");
				// The diagram is a root of the representations resource, and the descriptor only
				// points at it through setRepresentation.
				sharedSet.eResource().getContents().add(diagram);
				DView view = ViewpointFactoryImpl.createDView();
				aliceDescriptor = ViewpointFactoryImpl.createDRepresentationDescriptor();
				aliceDescriptor.setName("diagram");
				aliceDescriptor.setTarget(alicePackage);
				aliceDescriptor.setRepresentation(diagram);
				view.getOwnedRepresentationDescriptors().add(aliceDescriptor);
				sharedSet.getOwnedViews().add(view);
			}
		});
		// The commit has to happen before bob opens his session, or bob's getResource calls below
		// would find nothing.
		alice.save(new NullProgressMonitor());
		// Registering the committed resource as semantic is what lets the Model Explorer list its
		// package and class for runCommand to select.
		alice.addSemanticResource(resource.getURI(), new NullProgressMonitor());
		bob = RepositoryServerFixture.openCDOSession(server, "bob");
		CDOTransaction bobTransaction = bob.openTransaction();
		// Indexes 0 work because the setup put exactly one package in the resource and one
		// classifier in it.
		bobClass = (EClass) ((EPackage) bobTransaction.getResource("/lockProject/model.ecore").getContents().get(0)).getEClassifiers().get(0);
		// Bob reaches the descriptor by the first view of the analysis and that view's first
		// descriptor, which the setup also made single.
		bobDescriptor = ((DAnalysis) bobTransaction.getResource("/lockProject/shared.aird").getContents().get(0)).getOwnedViews()
				.get(0).getOwnedRepresentationDescriptors().get(0);
	}

	/** Job 14-15: the Lock/Unlock submenu of a representation item, as alice right-clicks it. */
	@Test
	public void aLockRepresentationFromTheExplorerMenuShowsToTheOtherUser() throws Exception {
		// showView opens or activates the Sirius Model Explorer, and its common viewer is the tree
		// whose context menu is driven below.
		CommonViewer viewer = ((CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.sirius.ui.tools.views.model.explorer")).getCommonViewer();
		// The refresh and expansion make tree items exist for every node, so find can reach the
		// representation item.
		viewer.refresh();
		viewer.expandAll();
		// A null result here, meaning no representation item in the tree, fails at getText.
		TreeItem representation = find(viewer.getTree().getItems(), RepresentationItemImpl.class);
		assertEquals("diagram", representation.getText());
		// The viewer's data object is selected, not the TreeItem, because menu contributions work
		// from the viewer's selection.
		viewer.setSelection(new StructuredSelection(representation.getData()));

		RepositoryServerFixture.selectMenuItem(viewer.getTree().getMenu(), "Lock/Unlock", "Lock Representation");
		// Alice's own lock is asserted at once; bob's is awaited, because it only reaches his view
		// through the server.
		assertTrue(CDOLockManager.INSTANCE.isLockedByMe(aliceDescriptor));
		waitUntil(() -> CDOLockManager.INSTANCE.isLockedByOthers(bobDescriptor));
		// The menu is fetched again, so the Unlock entry is looked up with the selection still on
		// the representation.
		RepositoryServerFixture.selectMenuItem(viewer.getTree().getMenu(), "Lock/Unlock", "Unlock Representation");
		waitUntil(() -> CDOLockManager.INSTANCE.isUnlocked(bobDescriptor));
	}

	/**
	 * Searches depth first, testing each item before its children, and returns the first item
	 * whose data is an instance of type, or null if there is none.
	 */
	private static TreeItem find(TreeItem[] items, Class<?> type) {
		for (TreeItem item : items) {
			TreeItem found = type.isInstance(item.getData()) ? item : find(item.getItems(), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@AfterAll
	public static void stopServer() throws IOException {
		// Bob closes first, then alice, and the server last, so neither session is left talking to
		// a closed server.
		bob.close();
		alice.close(new NullProgressMonitor());
		server.close();
	}

	@Test
	public void lockingShowsToBothUsersAndUnlockingFrees() throws Exception {
		// A null image from this decorator means no decoration, which is the unlocked state
		// checked next.
		ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager()
				.getLabelDecorator("fr.brarivan.dsl.viewpoint.collab.ui.decorators.ComposedCDODecorator");
		Image image = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		assertNull(decorator.decorateImage(image, aliceClass));

		runCommand("lockElement", aliceClass);
		assertTrue(CDOLockManager.INSTANCE.isLockedByMe(aliceClass));
		waitUntil(() -> CDOLockManager.INSTANCE.isLockedByOthers(bobClass));
		// Locked by me and locked by others must yield two non-null images that differ, so each
		// user can tell whose lock it is.
		Image lockedByMe = decorator.decorateImage(image, aliceClass);
		Image lockedByOthers = decorator.decorateImage(image, bobClass);
		assertNotNull(lockedByMe);
		assertNotNull(lockedByOthers);
		assertNotEquals(lockedByMe, lockedByOthers);
		// Bob's tooltip names the owner of the lock, which is alice's user ID.
		assertEquals("Locked by alice",
				Platform.getAdapterManager().getAdapter(bobClass, IToolTipProvider.class).getToolTipText(bobClass));

		runCommand("unlockElement", aliceClass);
		assertTrue(CDOLockManager.INSTANCE.isUnlocked(aliceClass));
		waitUntil(() -> CDOLockManager.INSTANCE.isUnlocked(bobClass));
		// Once bob's view has seen the unlock, his element is undecorated again.
		assertNull(decorator.decorateImage(image, bobClass));
	}

	@Test
	public void aRecursiveLockCoversTheChildren() throws Exception {
		// Only the package is selected, yet the assertions check its child class, which proves the
		// lock went down to the children.
		runCommand("lockElementRecursively", alicePackage);
		assertTrue(CDOLockManager.INSTANCE.isLockedByMe(aliceClass));
		waitUntil(() -> CDOLockManager.INSTANCE.isLockedByOthers(bobClass));
		runCommand("unlockElementRecursively", alicePackage);
		assertTrue(CDOLockManager.INSTANCE.isUnlocked(aliceClass));
		waitUntil(() -> CDOLockManager.INSTANCE.isUnlocked(bobClass));
	}

	/**
	 * Job 37: with "Release explicit locks after commit" off, alice's lock stays after her commit; with it
	 * on, her next commit frees the element for bob.
	 */
	@Test
	public void explicitLocksAreReleasedByACommitOnlyWithTheOption() throws Exception {
		TransactionalEditingDomain domain = alice.getTransactionalEditingDomain();
		// The lock must be visible to bob before the loop, so the first pass starts from a known
		// locked state.
		runCommand("lockElement", aliceClass);
		waitUntil(() -> CDOLockManager.INSTANCE.isLockedByOthers(bobClass));
		try {
			// The order matters: "Kept" runs first with the option off while the lock is still
			// held; the "Released" pass then checks that a commit with the option on frees it.
			for (String name : List.of("Kept", "Released")) {
				CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_RELEASE_EXPLICIT_LOCK_ON_COMMIT,
						name.equals("Released"));
				domain.getCommandStack().execute(new RecordingCommand(domain) {
					@Override
					protected void doExecute() {
						// The commit touches the descriptor, not the locked class, so any change
						// to the class's lock comes from the commit and the option.
						aliceDescriptor.setName(name);
					}
				});
				alice.save(new NullProgressMonitor());
				// dispatchUntil is used instead of waitUntil because in the "Kept" pass bob must
				// still see the lock. It waits up to 2 s and stops early once he sees it freed.
				dispatchUntil(() -> CDOLockManager.INSTANCE.isUnlocked(bobClass), 2000);
				// For "Kept" the expected value is true, still locked by others; for "Released" it
				// is false.
				assertEquals(name.equals("Kept"), CDOLockManager.INSTANCE.isLockedByOthers(bobClass));
			}
		} finally {
			// Putting the option back to false in finally keeps a failed pass from leaving
			// commit-time release on for later tests.
			CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_RELEASE_EXPLICIT_LOCK_ON_COMMIT, false);
			runCommand("unlockElement", aliceClass);
		}
	}

	/** Job 18: alice's Lock on an element that bob holds is refused, and she is told once, in readable words. */
	@Test
	public void aLockOnAnElementTheOtherUserHoldsGivesThePermissionMessage() throws Exception {
		// The lock is taken through bob's object, so bob holds it and alice's view must see it as
		// held by others.
		CDOLockManager.INSTANCE.acquireLock(Set.<CDOObject> of(CDOUtil.getCDOObject(bobClass)), true, false);
		waitUntil(() -> CDOLockManager.INSTANCE.isLockedByOthers(aliceClass));
		// The dialog watcher is registered before the command runs, so the dialog the refused Lock
		// raises is caught. The returned list fills later, as dialogs with that title are closed.
		List<String> shown = RepositoryServerFixture.closeDialogs(Messages.LogThroughActiveDialectEditorLogListener_permissionError);
		try {
			runCommand("lockElement", aliceClass);
			waitUntil(() -> !shown.isEmpty());
			// Comparing whole lists checks both that the message came exactly once and its words.
			assertEquals(List.of("The element EClass Shared is locked and should not be modified."), shown);
		} finally {
			// Bob's lock is released in finally so that a failure here does not block the tests
			// that run after this one.
			CDOLockManager.INSTANCE.releaseExplicitLocks(Set.<CDOObject> of(CDOUtil.getCDOObject(bobClass)), false);
		}
		waitUntil(() -> CDOLockManager.INSTANCE.isUnlocked(aliceClass));
	}

	/**
	 * Jobs 12, 14, 18: a save of alice's change to an element bob holds is refused with one "Save Cancelled"
	 * each time, and her Lock on it after that tells only that it is locked.
	 */
	@Test
	public void refusedSavesTellOnceEachAndALaterRefusedLockTellsNoSave() throws Exception {
		// The UI session has to be open before the dialect editor can open for alice's
		// representation.
		SessionUIManager.INSTANCE.getOrCreateUISession(alice).open();
		IEditorPart editor = DialectUIManager.INSTANCE.openEditor(alice, aliceDescriptor.getRepresentation(), new NullProgressMonitor());
		CDOLockManager.INSTANCE.acquireLock(Set.<CDOObject> of(CDOUtil.getCDOObject(bobClass)), true, false);
		waitUntil(() -> CDOLockManager.INSTANCE.isLockedByOthers(aliceClass));
		// Counts each closed "Save Cancelled" dialog, so every save below can be checked for
		// exactly one.
		List<String> saveCancelled = RepositoryServerFixture.closeDialogs(
				fr.brarivan.dsl.viewpoint.collab.ui.api.Messages.SaveCollabSessionRunnable_saveCancelledDialogTitle);
		// the refused Lock's own message (tested above) is dismissed
		RepositoryServerFixture.closeDialogs(Messages.LogThroughActiveDialectEditorLogListener_permissionError);
		TransactionalEditingDomain domain = alice.getTransactionalEditingDomain();
		try {
			domain.getCommandStack().execute(new RecordingCommand(domain) {
				@Override
				protected void doExecute() {
					// The renamed class is held by bob, so saving this change must be refused.
					aliceClass.setName("Refused");
				}
			});
			// the editor tells that it is dirty asynchronously
			settle();
			// Checking the count after each save, first 1 and then 2, shows that each refused save
			// tells once and not again for an earlier one.
			for (int saves = 1; saves <= 2; saves++) {
				// Activating the editor makes the workbench save command target it.
				editor.getSite().getPage().activate(editor);
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("org.eclipse.ui.file.save", null);
				settle();
				assertEquals(saves, saveCancelled.size());
			}
			// A Lock attempt after the refused saves must not add a third "Save Cancelled" dialog,
			// so the count stays at 2.
			runCommand("lockElement", aliceClass);
			settle();
			assertEquals(2, saveCancelled.size());
		} finally {
			CDOLockManager.INSTANCE.releaseExplicitLocks(Set.<CDOObject> of(CDOUtil.getCDOObject(bobClass)), false);
			waitUntil(() -> CDOLockManager.INSTANCE.isUnlocked(aliceClass));
			// The editor closes without saving (false), and alice's session is saved once bob's
			// lock is gone.
			editor.getSite().getPage().closeEditor(editor, false);
			alice.save(new NullProgressMonitor());
		}
	}

	/**
	 * Runs the lock command of the given suffix on the element selected in the Model Explorer, where
	 * the session shows its semantic elements.
	 */
	private static void runCommand(String suffix, Object element) throws Exception {
		IViewPart explorer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.sirius.ui.tools.views.model.explorer");
		// The explorer's selection provider is its tree viewer, so selecting through it is what
		// handlers see as the current selection.
		TreeViewer viewer = (TreeViewer) explorer.getSite().getSelectionProvider();
		viewer.refresh();
		viewer.expandAll();
		viewer.setSelection(new StructuredSelection(element));
		// If the element is not in the tree, the viewer drops it from the selection and this
		// assertion fails before any command runs.
		assertEquals(element, viewer.getStructuredSelection().getFirstElement());
		// The command id is the plug-in prefix plus the suffix, so "lockElement" runs
		// fr.brarivan.dsl.viewpoint.collab.ui.lockElement.
		PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("fr.brarivan.dsl.viewpoint.collab.ui." + suffix, null);
	}

	/** Waits (up to 5 s) for what the other user's session hears from the server. */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// dispatchUntil returns quietly on timeout, so the assertion after it is what fails when 5
		// s pass without the condition.
		dispatchUntil(condition, 5000);
		assertTrue(condition.getAsBoolean());
	}

	/** Runs the event loop for a second, for the dialogs that may still come. */
	private static void settle() throws InterruptedException {
		// The condition never holds, so the loop always runs the full 1000 ms.
		dispatchUntil(() -> false, 1000);
	}

	/**
	 * Must run on the UI thread, where Display.getCurrent() returns the display whose events it
	 * pumps.
	 */
	private static void dispatchUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// readAndDispatch returns false when no event is waiting, and the 20 ms sleep then
			// keeps the loop from spinning.
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(20);
			}
		}
	}
}
