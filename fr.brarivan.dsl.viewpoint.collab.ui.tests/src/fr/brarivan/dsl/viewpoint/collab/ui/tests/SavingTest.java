package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.dialogs.CommitDescriptionDialog;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.NullProgressMonitor;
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.sirius.business.api.session.SessionStatus;
import org.eclipse.sirius.ui.business.api.session.SessionUIManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Jobs 21-23, 37: alice saves and commits with a description (asked by the save when each commit
 * requires one, computed from the changes when the preferences say so), discards her changes (bob can
 * then lock what she had changed, and her session is clean), and answers the save prompt of her shared
 * session in each way (each choice holds for one save).
 */
public class SavingTest {

	private static RepositoryServer server;

	private static CollaborativeSession alice;

	private static CDOSession bob;

	private static CDOTransaction bobTransaction;

	private static CDOResource aliceResource;

	@BeforeAll
	public static void shareAModel() throws Exception {
		// Alice's session is connected first so that the resource below is made in the same
		// repository transaction that transaction() returns later; the test's dirty checks read
		// that transaction.
		server = RepositoryServerFixture.startServer();
		alice = RepositoryServerFixture.openConnectedSession(server, "saveProject");
		CDOResource resource = alice.getRepositoryManager().getOrCreateTransaction(alice).createResource("/saveProject/model.ecore");
		aliceResource = resource;
		TransactionalEditingDomain domain = alice.getTransactionalEditingDomain();
		// The model is built in a recorded command on alice's editing domain, the same way rename
		// and change edit it later.
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			@Override
			protected void doExecute() {
				EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
				ePackage.setName("shared");
				EClass eClass = EcoreFactory.eINSTANCE.createEClass();
				eClass.setName("Shared");
				ePackage.getEClassifiers().add(eClass);
				resource.getContents().add(ePackage);
			}
		});
		// The package is registered as a semantic resource before the first save, so that save
		// commits it. aliceClass() then finds the "Shared" class as the first classifier of the
		// first content.
		alice.addSemanticResource(resource.getURI(), new NullProgressMonitor());
		alice.save(new NullProgressMonitor());
		// not opened, so that her changes wait for a save, as they do while an editor is open
		SessionUIManager.INSTANCE.getOrCreateUISession(alice);
		bob = RepositoryServerFixture.openCDOSession(server, "bob");
		// Bob reads through his own transaction, so he only sees what alice has committed.
		bobTransaction = bob.openTransaction();
	}

	@AfterAll
	public static void stopServer() throws IOException {
		bob.close();
		alice.close(new NullProgressMonitor());
		server.close();
	}

	@Test
	public void saveAndCommitStoresTheTypedDescription() throws Exception {
		// This first call runs with a description not required for each commit; the finally below
		// puts the preference back to that state.
		saveAndCommitDescribing("Described");
		// With a description required for each commit, the handler leaves the question to the save.
		CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DESCRIPTION_ON_COMMIT, true);
		try {
			saveAndCommitDescribing("Required");
		} finally {
			CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DESCRIPTION_ON_COMMIT, false);
		}
	}

	/** Renames alice's element, then saves and commits with a description, answering its dialog. */
	private static void saveAndCommitDescribing(String name) throws Exception {
		rename(name);
		describeAndSave("Renamed to " + name);
	}

	/** Saves and commits with a description, answering its dialog with the given one. */
	private static void describeAndSave(String description) throws Exception {
		// The timer is set before the command runs, so it fires inside the dialog's modal loop.
		// The first Text of the dialog takes the description.
		Display.getCurrent().timerExec(50, () -> RepositoryServerFixture.answer(CommitDescriptionDialog.class, shell -> {
			RepositoryServerFixture.findAll(shell, Text.class)[0].setText(description);
			RepositoryServerFixture.press(shell, "&OK");
		}));
		runCommand("fr.brarivan.dsl.viewpoint.collab.ui.describeAndSave");
		assertFalse(transaction().isDirty());
		// The newest commit is the last entry of the comments bob reads.
		assertEquals(description, commitComments().get(commitComments().size() - 1));
	}

	/**
	 * Job 37: with "Pre-fill the commit description" on, the description dialog holds the one computed from the
	 * changes; with its automatic use also on, a save commits it without asking.
	 */
	@Test
	public void theComputedDescriptionPreFillsTheDialogOrIsCommittedWithoutAsking() throws Exception {
		// The tests share alice's model, so names carry over from one test to the next. Each
		// preference turned on here is turned off in the finally, so other tests see it off.
		CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_COMPUTE_COMMIT_DESCRITION, true);
		EPackage ePackage = aliceClass().getEPackage();
		try {
			rename("Computed");
			EClass added = EcoreFactory.eINSTANCE.createEClass();
			added.setName("Added");
			change(() -> ePackage.getEClassifiers().add(added));
			// This array lets the lambda hand back the text the dialog showed.
			String[] shown = new String[1];
			Display.getCurrent().timerExec(50, () -> RepositoryServerFixture.answer(CommitDescriptionDialog.class, shell -> {
				shown[0] = RepositoryServerFixture.findAll(shell, Text.class)[0].getText();
				RepositoryServerFixture.press(shell, "&OK");
			}));
			runCommand("fr.brarivan.dsl.viewpoint.collab.ui.describeAndSave");
			// Renaming the class and adding one gives two lines, Added before Changed. The package
			// counts as changed because its classifier list changed.
			assertEquals("Added: EClass Added\nChanged: EClass Computed, EPackage shared", shown[0]);
			assertEquals(shown[0], commitComments().get(commitComments().size() - 1));

			CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_AUTO_USE_PRE_FILLED_COMMIT_DESC, true);
			rename("Automatic");
			change(() -> ePackage.getEClassifiers().remove(added));
			// Any description dialog opened by the save is closed and its title recorded here. An
			// empty list shows the save committed without asking.
			List<String> asked = RepositoryServerFixture.closeDialogs(Messages.CommitDescriptionDialog_title);
			((ISaveablesSource) SessionUIManager.INSTANCE.getUISession(alice)).getSaveables()[0].doSave(new NullProgressMonitor());
			assertEquals(List.of(), asked);
			// Removing the class added earlier lists it under Deleted, after the Changed line.
			assertEquals("Changed: EClass Automatic, EPackage shared\nDeleted: EClass Added", commitComments().get(commitComments().size() - 1));
		} finally {
			CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_COMPUTE_COMMIT_DESCRITION, false);
			CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_AUTO_USE_PRE_FILLED_COMMIT_DESC, false);
		}
	}

	@Test
	public void discardRollsBackAndReleasesTheImplicitLocks() throws Exception {
		// The rename takes an implicit lock. It reaches bob's session from the server later, so
		// the check waits for it.
		rename("Discarded");
		EClass bobClass = bobClass();
		waitUntil(() -> CDOLockManager.INSTANCE.isLockedByOthers(bobClass));
		runCommand("fr.brarivan.dsl.viewpoint.collab.ui.api.actions.editor.DiscardChangesHandler");
		assertFalse(transaction().isDirty());
		assertEquals(SessionStatus.SYNC, alice.getStatus());
		// The name before the rename depends on which tests ran first, so only the discarded name
		// is ruled out.
		assertFalse("Discarded".equals(aliceClass().getName()));
		waitUntil(() -> CDOLockManager.INSTANCE.isUnlocked(bobClass));
		// Bob can lock the class once alice's discard has released it.
		CDOLockManager.INSTANCE.acquireLock(Set.<CDOObject> of(CDOUtil.getCDOObject(bobClass)), true, false);
		assertTrue(CDOLockManager.INSTANCE.isLockedByMe(bobClass));
		// The explicit lock is released again so later tests can rename the class; the wait below
		// lets alice's side see it unlocked.
		CDOLockManager.INSTANCE.releaseExplicitLocks(Set.<CDOObject> of(CDOUtil.getCDOObject(bobClass)), false);
		waitUntil(() -> CDOLockManager.INSTANCE.isUnlocked(aliceClass()));
	}

	@Test
	public void theSavePromptsChoicesEachDoTheirPart() throws Exception {
		CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING, true);
		CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_SAVE_AND_COMMIT_DECORELATION, true);
		// The prompt's choices and Save and Commit with a Description hold even when saves do not commit by default.
		CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_BY_DEFAULT_COMMIT_ON_SAVE, false);
		try {
			// Commits are counted from the current size, since earlier tests commit too.
			int commits = commitComments().size();
			rename("Local");
			// Save Locally stores the rename without a commit.
			closeUISessionAnswering("Save Locally");
			// what is not committed keeps the session dirty, so Save and Commit with a Description commits it
			assertEquals(SessionStatus.DIRTY, alice.getStatus());
			assertTrue(transaction().isDirty());
			assertEquals(commits, commitComments().size());

			// Save and Commit with a Description commits; the save after it does as the preference says.
			describeAndSave("After Save Locally");
			// Save and Commit with a Description added exactly one commit.
			commits++;
			rename("Kept");
			// With commit-on-save off, a plain save adds no commit and leaves the transaction
			// dirty.
			alice.save(new NullProgressMonitor());
			assertTrue(transaction().isDirty());
			assertEquals(commits, commitComments().size());

			rename("Committed");
			// Save and Commit commits this once, although saves do not commit by default; bob then
			// reads the new name.
			closeUISessionAnswering("Save and Commit");
			assertFalse(transaction().isDirty());
			assertEquals(commits + 1, commitComments().size());
			assertEquals("Committed", bobClass().getName());

			rename("Dropped");
			// Discard Changes goes back to the last committed name, "Committed".
			closeUISessionAnswering("Discard Changes");
			assertFalse(transaction().isDirty());
			assertEquals(SessionStatus.SYNC, alice.getStatus());
			assertEquals("Committed", aliceClass().getName());
		} finally {
			// Commit-on-save is put back on, the state the other tests expect.
			CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_BY_DEFAULT_COMMIT_ON_SAVE, true);
			CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING, false);
			CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_SAVE_AND_COMMIT_DECORELATION, false);
		}
	}

	/** Opens and closes alice's UI session, answering its save prompt with the button of the label, and makes it again. */
	private static void closeUISessionAnswering(String label) {
		// The timer is set first, so it presses the button once the save prompt is open. The
		// session is opened so that closing it asks to save.
		Display.getCurrent().timerExec(50, () -> RepositoryServerFixture.answer(MessageDialog.class, shell -> RepositoryServerFixture.press(shell, label)));
		SessionUIManager.INSTANCE.getUISession(alice).open();
		SessionUIManager.INSTANCE.getUISession(alice).close();
		// A new, unopened UI session is made, as in the setup, so later steps find one.
		SessionUIManager.INSTANCE.getOrCreateUISession(alice);
	}

	private static void rename(String name) {
		EClass eClass = aliceClass();
		change(() -> eClass.setName(name));
	}

	/** Changes alice's model in a command of her session. */
	private static void change(Runnable change) {
		TransactionalEditingDomain domain = alice.getTransactionalEditingDomain();
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			@Override
			protected void doExecute() {
				change.run();
			}
		});
	}

	private static CDOTransaction transaction() {
		return alice.getRepositoryManager().getOrCreateTransaction(alice);
	}

	private static EClass aliceClass() {
		// The class added by the computed-description test is appended, so index 0 stays the class
		// that gets renamed.
		return (EClass) ((EPackage) aliceResource.getContents().get(0)).getEClassifiers().get(0);
	}

	private static EClass bobClass() {
		CDOResource resource = bobTransaction.getResource("/saveProject/model.ecore");
		// Reloading makes bob read alice's latest commit rather than his cached state.
		bobTransaction.reload(resource);
		return (EClass) ((EPackage) resource.getContents().get(0)).getEClassifiers().get(0);
	}

	private static List<String> commitComments() {
		return RepositoryServerFixture.commitComments(bob);
	}

	/** Runs the command on alice's element selected in the Model Explorer. */
	private static void runCommand(String commandId) throws Exception {
		IViewPart explorer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.sirius.ui.tools.views.model.explorer");
		TreeViewer viewer = (TreeViewer) explorer.getSite().getSelectionProvider();
		// Refreshing and expanding gives alice's element a tree item, so the selection can take.
		viewer.refresh();
		viewer.expandAll();
		viewer.setSelection(new StructuredSelection(aliceClass()));
		// The handler acts on the workbench selection, so this check makes sure it is alice's
		// element.
		assertEquals(aliceClass(), viewer.getStructuredSelection().getFirstElement());
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
	}

	/** Waits (up to 5 s) for what the other user's session hears from the server. */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 5000 ms. Pending UI events are dispatched, with a 20 ms sleep only when
		// none are waiting. The last assertion fails the test if the deadline passed.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
