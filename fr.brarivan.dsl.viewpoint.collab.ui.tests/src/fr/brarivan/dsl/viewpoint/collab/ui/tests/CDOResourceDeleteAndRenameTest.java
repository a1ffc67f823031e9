package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.ConnectionType;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.RenameCDOResourceDialog;

import java.io.IOException;
import java.util.function.Consumer;

import org.eclipse.emf.cdo.eresource.CDOResource;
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
 * Job 42: in the CDO sessions view, a resource that was never loaded is deleted (after confirmation)
 * and another one renamed through the rename dialog, with the commands of their context menu.
 */
public class CDOResourceDeleteAndRenameTest {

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
		RepositoryServerFixture.answerLogInDialogs("alice", "alice-pwd");
		CDORepositoryManager manager = new CDORepositoryManager(CDOConfigUtils.createRepositoryConfig("localhost",
				String.valueOf(server.getPort()), "repo1", ConnectionType.TCP));
		CDOTransaction transaction = manager.getOrCreateTransaction(null);
		CDOResource renamed = transaction.createResource("/folder/old.xmi");
		renamed.getContents().add(EcoreFactory.eINSTANCE.createEPackage());
		transaction.commit();
		// Another transaction commits the resource to delete: the view lists it, never loaded, in this one.
		CDOTransaction other = manager.getCurrentCDOSession().openTransaction();
		other.createResource("/doomed.xmi");
		other.commit();
		other.close();
		CDOResource doomed = (CDOResource) transaction.getRootResource().getContents().stream()
				.filter(node -> "doomed.xmi".equals(((CDOResourceNode) node).getName())).findFirst().get();

		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.emf.cdo.ui.CDOSessionsView");
		IHandlerService handlers = view.getSite().getService(IHandlerService.class);
		select(view, doomed);
		answerNextDialog(MessageDialog.class, shell -> RepositoryServerFixture.press(shell, IDialogConstants.YES_LABEL));
		handlers.executeCommand("fr.brarivan.dsl.viewpoint.collab.ui.deleteCDOResource", null);

		select(view, renamed);
		answerNextDialog(RenameCDOResourceDialog.class, shell -> {
			RepositoryServerFixture.findAll(shell, Text.class)[0].setText("folder/new");
			RepositoryServerFixture.press(shell, IDialogConstants.OK_LABEL);
		});
		handlers.executeCommand("fr.brarivan.dsl.viewpoint.collab.ui.renameCDOResource", null);

		CDOTransaction check = manager.getCurrentCDOSession().openTransaction();
		assertFalse(check.hasResource("/doomed.xmi"));
		assertFalse(check.hasResource("/folder/old.xmi"));
		assertEquals(1, check.getResource("/folder/new.xmi").getContents().size());
		// The view's selection must not outlive this repository.
		view.getSite().getPage().hideView(view);
		manager.getCurrentCDOSession().close();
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
