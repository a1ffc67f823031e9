/*
 * Tests the repository information property page of a shared representations file, on a server of
 * its own. As alice it commits an EPackage named "locked" to "repo1" and locks it through the lock
 * manager, then opens the properties dialog on that page only. It checks that the page's text
 * fields show host, port, repository and user, and a lock line for the package.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Job 38: the properties of a shared representations file show the repository, the user and the
 * locks the user holds.
 */
public class RepositoryInformationPropertyPageTest {

	/**
	 * Passed both as the page to show and as the only page allowed, so the dialog holds this page
	 * alone.
	 */
	private static final String PAGE_ID = "fr.brarivan.dsl.viewpoint.collab.ui.RepositoryInformationPropertyPage";

	@Test
	public void showsTheRepositoryTheUserAndALockHeldByMe() throws Exception {
		// Closed by try-with-resources after the session is closed in the inner finally.
		try (RepositoryServer server = RepositoryServerFixture.startServer()) {
			CollaborativeSession session = RepositoryServerFixture.openConnectedSession(server, "InfoProject");
			try {
				CDOTransaction transaction = session.getRepositoryManager().getOrCreateTransaction(session);
				EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
				ePackage.setName("locked");
				transaction.getOrCreateResource("/InfoProject/model.ecore").getContents().add(ePackage);
				// Committed first, so the lock is taken on an object the repository already
				// stores.
				transaction.commit();
				CDOLockManager.INSTANCE.acquireLock(Set.of(CDOUtil.getCDOObject(ePackage)), true, false);

				PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						ResourcesPlugin.getWorkspace().getRoot().getFile(new Path("InfoProject/representations.aird")),
						PAGE_ID, new String[] { PAGE_ID }, null);
				// Non-blocking open, so the test can read the page's fields on the UI thread.
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					List<String> texts = Arrays.stream(RepositoryServerFixture.findAll(dialog.getShell(), Text.class))
							.map(Text::getText).collect(Collectors.toList());
					// The collected texts are the failure message, showing everything the page
					// displayed.
					assertTrue(texts.containsAll(List.of("localhost", String.valueOf(server.getPort()), "repo1", "alice")),
							texts.toString());
					// The lock line must hold the page's explicit-lock label and the package's
					// class and name together.
					assertTrue(texts.stream().anyMatch(text -> text.contains(Messages.RepositoryInformationPropertyPage_explicit)
							&& text.contains("EPackage locked")), texts.toString());
				} finally {
					// Runs before the session is closed in the outer finally.
					dialog.close();
				}
			} finally {
				session.close(new NullProgressMonitor());
			}
		}
	}
}
