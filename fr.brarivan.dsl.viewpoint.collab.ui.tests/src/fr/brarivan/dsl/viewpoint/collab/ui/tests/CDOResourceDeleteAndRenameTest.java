/*
 * Drives the workbench against a repository server started once for the class. A second
 * transaction commits three resources, so the main transaction sees them as nodes that were never
 * loaded. The test then selects those nodes in the sessions view's tree and runs the delete and
 * rename commands through the view's handler service. Each dialog a command opens is answered by a
 * timer poll that is armed before the command runs, because executeCommand only returns once the
 * modal dialog closes. A transaction opened after the commands checks the repository's paths and
 * contents.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.ConnectionType;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.RenameCDOResourceDialog;

import java.io.IOException;
import java.util.function.Consumer;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Job 42: in the CDO sessions view, resources that were never loaded are deleted (after confirmation)
 * and renamed through the rename dialog (keeping their root objects), with the commands of their context menu.
 */
public class CDOResourceDeleteAndRenameTest {

	/**
	 * Started before the first test and closed after the last one; it also supplies the port the
	 * repository configuration connects to.
	 */
	private static RepositoryServer server;

	@BeforeAll
	public static void startServer() throws IOException {
		server = RepositoryServerFixture.startServer();
	}

	@AfterAll
	public static void stopServer() throws IOException {
		server.close();
	}

	@Test
	public void deletesOneResourceAndRenamesAnother() throws Exception {
		// Arms the answers to the log-in dialogs with these credentials before the manager opens
		// its connection below.
		RepositoryServerFixture.answerLogInDialogs("alice", "alice-pwd");
		CDORepositoryManager manager = new CDORepositoryManager(CDOConfigUtils.createRepositoryConfig("localhost",
				String.valueOf(server.getPort()), "repo1", ConnectionType.TCP));
		CDOTransaction transaction = manager.getOrCreateTransaction(null);
		// Another transaction commits both resources: the view lists them, never loaded, in this one.
		CDOTransaction other = manager.getCurrentCDOSession().openTransaction();
		other.createResource("/folder/old.xmi").getContents().add(EcoreFactory.eINSTANCE.createEPackage());
		other.createResource("/doomed.xmi");
		other.createResource("/taken.xmi");
		other.commit();
		other.close();
		// The find helper compares each tree item's data by identity (==), so these nodes are
		// taken from the main transaction's root resource and not from the committing one.
		CDOResource doomed = (CDOResource) node(transaction.getRootResource().getContents(), "doomed.xmi");
		CDOResource renamed = (CDOResource) node(((CDOResourceFolder) node(transaction.getRootResource().getContents(), "folder")).getNodes(), "old.xmi");

		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.emf.cdo.ui.CDOSessionsView");
		IHandlerService handlers = view.getSite().getService(IHandlerService.class);
		select(view, doomed);
		// Armed before the command, because the confirmation dialog blocks executeCommand; the
		// poll runs inside that dialog's event loop and presses Yes.
		answerNextDialog(MessageDialog.class, shell -> RepositoryServerFixture.press(shell, IDialogConstants.YES_LABEL));
		handlers.executeCommand("fr.brarivan.dsl.viewpoint.collab.ui.deleteCDOResource", null);

		select(view, renamed);
		answerNextDialog(RenameCDOResourceDialog.class, shell -> {
			// The text has no extension, yet the checks below expect "/folder/new.xmi" and no
			// "/folder/old.xmi", so the rename keeps the ".xmi" suffix and the folder given in the
			// path.
			RepositoryServerFixture.findAll(shell, Text.class)[0].setText("folder/new");
			RepositoryServerFixture.press(shell, IDialogConstants.OK_LABEL);
		});
		// Checked before the command, so the later size of 1 shows that the EPackage root moved
		// with a resource whose contents had not been read.
		assertFalse(renamed.isLoaded());
		handlers.executeCommand("fr.brarivan.dsl.viewpoint.collab.ui.renameCDOResource", null);

		CDOTransaction check = manager.getCurrentCDOSession().openTransaction();
		assertFalse(check.hasResource("/doomed.xmi"));
		assertFalse(check.hasResource("/folder/old.xmi"));
		assertEquals(1, check.getResource("/folder/new.xmi").getContents().size());

		// A rename that the repository refuses, to a path in use, keeps the dialog open.
		select(view, (CDOResource) node(((CDOResourceFolder) node(transaction.getRootResource().getContents(), "folder")).getNodes(), "new.xmi"));
		// A one-element array lets the lambda, which runs later from the dialog's loop, hand a
		// result back, since a captured local must be effectively final.
		boolean[] keptOpen = new boolean[1];
		answerNextDialog(RenameCDOResourceDialog.class, shell -> {
			RepositoryServerFixture.findAll(shell, Text.class)[0].setText("taken");
			RepositoryServerFixture.press(shell, IDialogConstants.OK_LABEL);
			// A successful OK disposes the shell; a shell that is still alive means the refusal
			// kept the dialog open, and Cancel is then pressed so that executeCommand returns.
			keptOpen[0] = !shell.isDisposed();
			if (keptOpen[0]) {
				RepositoryServerFixture.press(shell, IDialogConstants.CANCEL_LABEL);
			}
		});
		handlers.executeCommand("fr.brarivan.dsl.viewpoint.collab.ui.renameCDOResource", null);
		assertTrue(keptOpen[0]);
		// After the refused rename to "/taken.xmi", the resource still answers under its current
		// path.
		assertTrue(transaction.hasResource("/folder/new.xmi"));
		// The view's selection must not outlive this repository.
		view.getSite().getPage().hideView(view);
		manager.getCurrentCDOSession().close();
	}

	/**
	 * Returns the first child whose name equals the given one; when none matches, get() throws
	 * NoSuchElementException and the test fails there.
	 */
	private static Object node(java.util.List<?> nodes, String name) {
		return nodes.stream().filter(node -> name.equals(((CDOResourceNode) node).getName())).findFirst().get();
	}

	/** Selects the resource's item in the view's tree, as a user clicks it. */
	private static void select(IViewPart view, CDOResource resource) {
		((TreeViewer) view.getSite().getSelectionProvider()).refresh();
		((TreeViewer) view.getSite().getSelectionProvider()).expandAll();
		Tree tree = RepositoryServerFixture.findAll((org.eclipse.swt.widgets.Composite) ((TreeViewer) view.getSite()
				.getSelectionProvider()).getControl().getParent(), Tree.class)[0];
		TreeItem item = find(tree.getItems(), resource);
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
	}

	/**
	 * Depth-first search that returns the first item whose data is the same object, checking each
	 * item before its children, or null when no item holds it.
	 */
	private static TreeItem find(TreeItem[] items, Object data) {
		for (TreeItem item : items) {
			TreeItem found = item.getData() == data ? item : find(item.getItems(), data);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the steps on the next visible dialog of the type that opens (blocking the caller). */
	private static void answerNextDialog(Class<?> type, Consumer<Shell> steps) {
		Display display = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (type.isInstance(shell.getData()) && shell.isVisible()) {
					steps.accept(shell);
					return;
				}
			}
			display.timerExec(50, poll[0]);
		};
		display.timerExec(50, poll[0]);
	}
}
