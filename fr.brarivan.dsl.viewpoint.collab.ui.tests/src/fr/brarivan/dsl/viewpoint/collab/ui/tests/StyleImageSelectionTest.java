/*
 * Exercises shared-style image selection end to end. It starts a repository server, connects a
 * collaborative session, builds a diagram with its descriptor in a shared representations set,
 * uploads a generated PNG and saves. It then opens the diagram's editor and presses its image
 * button, while a polling timer drives the shared image selection dialog: first tree item, first
 * gallery image, OK. Editor, session and server are all closed before the assertion, so a failing
 * check still releases them.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.api.image.RemoteImageRegistryService;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.sirius.diagram.DDiagram;
import org.eclipse.sirius.ui.business.api.dialect.DialectUIManager;
import org.eclipse.sirius.ui.business.api.session.SessionUIManager;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.DView;
import org.eclipse.sirius.viewpoint.impl.ViewpointFactoryImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;
import stubs.sirius.RepresentationEditor;

/**
 * Job 34: the representation editor picks the image of a shared style through the contributed image selector,
 * which offers the repository's images.
 */
public class StyleImageSelectionTest {

	@Test
	public void picksARepositoryImageForASharedStyle() throws Exception {
		RepositoryServer server = RepositoryServerFixture.startServer();
		CollaborativeSession session = RepositoryServerFixture.openConnectedSession(server, "StyleProject");
		CDOTransaction transaction = session.getRepositoryManager().getOrCreateTransaction(session);
		DAnalysis analysis = session.addRemoteRepresentationsSet("/StyleProject/shared.aird");
		DDiagram diagram = ViewpointFactoryImpl.createDDiagram();
		TransactionalEditingDomain domain = session.getTransactionalEditingDomain();
		// Model changes go through a RecordingCommand because the transactional editing domain
		// accepts them only inside a write transaction.
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			@Override
			protected void doExecute() {
				diagram.setName("styled");
				analysis.eResource().getContents().add(diagram);
				DView view = ViewpointFactoryImpl.createDView();
				DRepresentationDescriptor descriptor = ViewpointFactoryImpl.createDRepresentationDescriptor();
				descriptor.setName("styled");
				descriptor.setRepresentation(diagram);
				view.getOwnedRepresentationDescriptors().add(descriptor);
				analysis.getOwnedViews().add(view);
			}
		});
		ImageLoader loader = new ImageLoader();
		// A 4x4, 24-bit direct-color image with red, green and blue masks; only its PNG encoding
		// is used.
		loader.data = new ImageData[] { new ImageData(4, 4, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		loader.save(png, SWT.IMAGE_PNG);
		RemoteImageRegistryService.INSTANCE.uploadImage("cdo:/Shared/a.png", new ByteArrayInputStream(png.toByteArray()), transaction);
		// Commits the uploaded image and the new diagram to the repository before the editor is
		// opened.
		session.save(new NullProgressMonitor());
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		SessionUIManager.INSTANCE.getOrCreateUISession(session).open();
		IEditorPart editor = DialectUIManager.INSTANCE.openEditor(session, diagram, new NullProgressMonitor());

		Display display = Display.getCurrent();
		// The timer is armed before the button press below, so it can fire while that press is
		// still running the dialog; each run scans the open shells for a visible one titled as the
		// shared image selection dialog.
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (Messages.SharedImageSelectionDialog_title.equals(shell.getText()) && shell.isVisible()) {
						Tree tree = RepositoryServerFixture.findAll(shell, Tree.class)[0];
						tree.setSelection(tree.getItem(0));
						Event event = new Event();
						event.item = tree.getItem(0);
						// SWT's setSelection sends no Selection event, so listeners are notified
						// explicitly, with the item set as a real click would set it.
						tree.notifyListeners(SWT.Selection, event);
						Table gallery = RepositoryServerFixture.findAll(shell, Table.class)[0];
						gallery.setSelection(0);
						// Same for the gallery: the row is selected, then the listeners are told.
						gallery.notifyListeners(SWT.Selection, new Event());
						RepositoryServerFixture.press(shell, IDialogConstants.OK_LABEL);
						// If OK left the dialog open, closing it still lets the pending button
						// press return instead of blocking the test.
						if (!shell.isDisposed()) {
							shell.close();
						}
						return;
					}
				}
				// Dialog not shown yet: poll again in 50 ms.
				display.timerExec(50, this);
			}
		});
		RepositoryServerFixture.press(editor.getSite().getShell(), "Image...");
		// Read while the editor is still open; it is closed on the next line.
		String text = ((RepresentationEditor) editor).getText();
		editor.getSite().getPage().closeEditor(editor, false);
		session.close(new NullProgressMonitor());
		server.close();
		assertTrue(text.contains("Image: cdo:/Shared/a.png"), text);
	}
}
