/*
 * Starts a server and a connected session on one project, and writes three small PNGs that the
 * tests share: two in a temporary folder and one inside the project. The tests drive the image
 * dialogs without blocking. A handler for each expected dialog is queued with answer before the
 * button that opens it is pressed, and select and selectInGallery fire the events a click would.
 * After a save, a second transaction on the same CDO session reads the image registry's keys and
 * the files that FileProvider resolves for "cdo:" paths. The first two tests share the class-wide
 * session, while the label-style test uses its own server and session.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.image.RemoteImageRegistryService;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.image.SelectImageToUploadDialog;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.image.SharedImageSelectionDialog;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.image.UploadImageSelector;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.sirius.common.tools.api.resource.FileProvider;
import org.eclipse.sirius.viewpoint.BasicLabelStyle;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.impl.ViewpointFactoryImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Jobs 33 and 35: the manage-images dialog uploads, renames and deletes the repository's images, which a save
 * commits; "cdo:" paths resolve to files with the images' bytes. An image over the size limit is refused.
 * Job 36: a label style's upload button stores a workspace image, embedded in the shared project or linked.
 */
public class SharedImagesTest {

	private static RepositoryServer server;

	private static CollaborativeSession session;

	private static File folder;

	@BeforeAll
	public static void openSharedSession() throws Exception {
		server = RepositoryServerFixture.startServer();
		session = RepositoryServerFixture.openConnectedSession(server, "ImagesProject");
		folder = Files.createTempDirectory("images").toFile();
		// Each image gets a different value in pixel (0,0), so the byte comparisons can tell the
		// files apart.
		savePng(new File(folder, "a.png"), 1);
		savePng(new File(folder, "my img.png"), 2);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ImagesProject");
		// ws.png is written straight to disk in the project's location, so the refresh below is
		// needed before the workspace dialog can list it.
		savePng(project.getLocation().append("ws.png").toFile(), 3);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	@AfterAll
	public static void closeSession() throws Exception {
		session.close(new NullProgressMonitor());
		server.close();
	}

	@Test
	public void managesTheRepositoryImages() throws Exception {
		// The dialog is opened without blocking, so the test keeps control and drives it through
		// its shell.
		Shell shell = openDialog();
		// Queued before the press; the handler polls every 50 ms until a visible shell with this
		// title appears.
		answer(Messages.SharedImageSelectionDialog_newProjectDialogTitle, s -> setNameAndOk(s, "Shared"));
		RepositoryServerFixture.press(shell, Messages.SharedImageSelectionDialog_newProjectButtonLabel);
		// The upload dialog is reached through its shell's data, and the files are added directly
		// without going through a file chooser.
		answer(Messages.SelectImageToUploadDialog_dialogTitle, s -> {
			((SelectImageToUploadDialog) s.getData()).addImagesToUpload(
					Set.of(path(new File(folder, "a.png")), path(new File(folder, "my img.png"))));
			RepositoryServerFixture.press(s, IDialogConstants.OK_LABEL);
		});
		RepositoryServerFixture.press(shell, Messages.SharedImageSelectionDialog_uploadButtonLabel);
		// In the workspace dialog, ws.png is selected in the tree, added to the list, and the
		// dialog is confirmed.
		answer(Messages.SelectImagesFromWorkspaceDialog_title, s -> {
			select(RepositoryServerFixture.findAll(s, Tree.class)[0], "ImagesProject", "ws.png");
			RepositoryServerFixture.press(s, Messages.SelectImagesToExportWizardPage_addButtonLabel);
			RepositoryServerFixture.press(s, IDialogConstants.OK_LABEL);
		});
		RepositoryServerFixture.press(shell, Messages.SharedImageSelectionDialog_uploadFromWorkspaceButtonLabel);
		Tree tree = RepositoryServerFixture.findAll(shell, Tree.class)[0];
		// Selecting "Shared" makes it the place where the new folder is created.
		select(tree, "Shared");
		answer(Messages.SharedImageSelectionDialog_newFolderDialogTitle, s -> setNameAndOk(s, "Icons"));
		RepositoryServerFixture.press(shell, Messages.SharedImageSelectionDialog_newFolderButtonLabel);
		assertNotNull(find(tree.getItems(), tree, "Shared", "Icons"));
		// The new name "b" has no extension, yet the registry is later expected to hold
		// cdo:/Shared/b.png, so the rename keeps the extension.
		selectInGallery(shell, "a.png");
		answer(Messages.SharedImageSelectionDialog_renameDialogTitle, s -> setNameAndOk(s, "b"));
		RepositoryServerFixture.press(shell, Messages.SharedImageSelectionDialog_renameButtonLabel);
		// The workspace upload is shown under a tree node named after the workspace project, where
		// ws.png is picked for deletion.
		select(tree, "ImagesProject");
		selectInGallery(shell, "ws.png");
		answer(Messages.SharedImageSelectionDialog_deleteMessageDialogTitle,
				s -> RepositoryServerFixture.press(s, IDialogConstants.OK_LABEL));
		RepositoryServerFixture.press(shell, Messages.SharedImageSelectionDialog_deleteButtonLabel);
		RepositoryServerFixture.press(shell, IDialogConstants.CLOSE_LABEL);
		// The uploads, rename and deletion reach the repository only through this save's commit.
		session.save(new NullProgressMonitor());

		// A new transaction reads only what was committed.
		CDOTransaction other = session.getRepositoryManager().getCurrentCDOSession().openTransaction();
		// b.png comes from the rename and my%20img.png holds the encoded space; ws.png is absent
		// because it was deleted, and the Icons folder is not an entry.
		assertEquals(Set.of("cdo:/Shared/b.png", "cdo:/Shared/my%20img.png"),
				RemoteImageRegistryService.INSTANCE.getRemoteImageRegistry(other).getEntries().keySet());
		// The unencoded path, with its space, still resolves to the entry.
		Path spaced = new Path("cdo:/Shared/my img.png");
		assertTrue(FileProvider.getDefault().exists(spaced, other));
		// The resolved file must hold exactly the bytes of the uploaded source.
		assertArrayEquals(Files.readAllBytes(new File(folder, "my img.png").toPath()),
				Files.readAllBytes(FileProvider.getDefault().getFile(spaced, other).toPath()));
		other.close();
	}

	@Test
	public void refusesAnImageOverTheSizeLimit() throws Exception {
		File big = new File(folder, "big.png");
		// The file is one byte over MAX_IMAGE_SIZE; the cast assumes the limit fits in an int.
		Files.write(big.toPath(), new byte[(int) RemoteImageRegistryService.MAX_IMAGE_SIZE + 1]);
		List<String> logged = new ArrayList<>();
		// The refusal is checked through the messages the activator's log receives while the
		// dialog runs.
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		CDOSiriusActivator.getDefault().getLog().addLogListener(listener);
		Shell shell = openDialog();
		answer(Messages.SharedImageSelectionDialog_newProjectDialogTitle, s -> setNameAndOk(s, "Big"));
		RepositoryServerFixture.press(shell, Messages.SharedImageSelectionDialog_newProjectButtonLabel);
		answer(Messages.SelectImageToUploadDialog_dialogTitle, s -> {
			((SelectImageToUploadDialog) s.getData()).addImagesToUpload(Set.of(path(big)));
			RepositoryServerFixture.press(s, IDialogConstants.OK_LABEL);
		});
		RepositoryServerFixture.press(shell, Messages.SharedImageSelectionDialog_uploadButtonLabel);
		RepositoryServerFixture.press(shell, IDialogConstants.CLOSE_LABEL);
		// The listener is removed before the assertions, so a failure does not leave it
		// registered.
		CDOSiriusActivator.getDefault().getLog().removeLogListener(listener);
		// The expected message formats a one-element set holding the path's string.
		assertTrue(logged.contains(MessageFormat.format(Messages.SharedImageSelectionDialog_tooLargeImagesMessage,
				Set.of(path(big).toString()))));
		// The pending transaction is checked without a save, so the big image must not appear even
		// among the uncommitted entries.
		CDOTransaction transaction = session.getRepositoryManager().getOrCreateTransaction(session);
		assertTrue(RemoteImageRegistryService.INSTANCE.getRemoteImageRegistry(transaction).getEntries().keySet().stream()
				.noneMatch(key -> key.endsWith("big.png")));
	}

	@Test
	public void uploadsAWorkspaceImageForALabelStyle() throws Exception {
		// This test uses its own server and session, so its registry holds only the entries it
		// creates.
		RepositoryServer labelServer = RepositoryServerFixture.startServer();
		CollaborativeSession labelSession = RepositoryServerFixture.openConnectedSession(labelServer, "LabelProject");
		DAnalysis analysis = labelSession.addRemoteRepresentationsSet("/Shared/labels.aird");
		BasicLabelStyle style = ViewpointFactoryImpl.createBasicLabelStyle();
		TransactionalEditingDomain domain = labelSession.getTransactionalEditingDomain();
		// The style is added through a command, so the save below commits it along with the image.
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			@Override
			protected void doExecute() {
				analysis.eResource().getContents().add(style);
			}
		});
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("LabelProject");
		// The icons folder is created through the workspace, and a.png is written to disk inside
		// it and then refreshed.
		project.getFolder("icons").create(true, true, null);
		File image = project.getLocation().append("icons/a.png").toFile();
		savePng(image, 4);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		// The label style section that would create the listener with its combo exists nowhere.
		Shell shell = new Shell(Display.getCurrent());
		// A bare shell and combo give the selector the widgets it needs; the shell is disposed
		// after the loop.
		ComboViewer combo = new ComboViewer(shell);
		combo.setContentProvider(ArrayContentProvider.getInstance());
		UploadImageSelector selector = new UploadImageSelector(style, combo);
		// The same image is uploaded twice, once with each radio choice.
		for (String choice : List.of(Messages.CollabWorkspaceResourceDialog_embedImage,
				Messages.CollabWorkspaceResourceDialog_linkWithImage)) {
			answer(Messages.UploadImageSelector_imageSelectionDialogTitle, s -> {
				select(RepositoryServerFixture.findAll(s, Tree.class)[0], "LabelProject", "icons", "a.png");
				for (Button radio : RepositoryServerFixture.findAll(s, Button.class)) {
					// Only radio buttons are changed: each is selected only if its text matches
					// the choice, and gets a selection event so the dialog sees the change.
					if ((radio.getStyle() & SWT.RADIO) != 0) {
						radio.setSelection(radio.getText().equals(choice));
						radio.notifyListeners(SWT.Selection, new Event());
					}
				}
				RepositoryServerFixture.press(s, IDialogConstants.OK_LABEL);
			});
			// The upload action is called directly, with no event, as a press of the upload button
			// would call it.
			selector.widgetSelected(null);
		}
		shell.dispose();
		labelSession.save(new NullProgressMonitor());

		CDOTransaction other = labelSession.getRepositoryManager().getCurrentCDOSession().openTransaction();
		// The two choices produce two keys, one under /Shared and one under /LabelProject, and
		// both keep the workspace path icons/a.png.
		assertEquals(Set.of("cdo:/Shared/icons/a.png", "cdo:/LabelProject/icons/a.png"),
				RemoteImageRegistryService.INSTANCE.getRemoteImageRegistry(other).getEntries().keySet());
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(
				FileProvider.getDefault().getFile(new Path("cdo:/Shared/icons/a.png"), other).toPath()));
		other.close();
		// The test's own session and server are closed here; no finally block covers them.
		labelSession.close(new NullProgressMonitor());
		labelServer.close();
	}

	private static Shell openDialog() {
		SharedImageSelectionDialog dialog = new SharedImageSelectionDialog(Display.getCurrent().getActiveShell(), session);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog.getShell();
	}

	private static IPath path(File file) {
		return Path.fromOSString(file.getAbsolutePath());
	}

	private static void savePng(File file, int pixel) {
		// The image is 4 by 4 pixels, 24 bits deep, with red, green and blue masks; only pixel
		// (0,0) is set, and the rest keep their defaults.
		ImageData data = new ImageData(4, 4, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		data.setPixel(0, 0, pixel);
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		loader.save(file.getAbsolutePath(), SWT.IMAGE_PNG);
	}

	private static void setNameAndOk(Shell shell, String name) {
		// The dialog's first Text field takes the name.
		RepositoryServerFixture.findAll(shell, Text.class)[0].setText(name);
		RepositoryServerFixture.press(shell, IDialogConstants.OK_LABEL);
	}

	/** Runs the steps on the next dialog with the title, then closes it if the steps left it open. */
	private static void answer(String title, Consumer<Shell> steps) {
		// The display is captured here because the timer runnable needs it again when it
		// reschedules itself.
		Display display = Display.getCurrent();
		// An anonymous class is used instead of a lambda because the runnable passes itself, as
		// this, to the next timerExec.
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// The isVisible check skips shells that exist but are not shown yet.
					if (title.equals(shell.getText()) && shell.isVisible()) {
						try {
							steps.accept(shell);
						} finally {
							// The shell is closed only if the steps did not already dispose it.
							if (!shell.isDisposed()) {
								shell.close();
							}
						}
						// Only the first matching shell is handled, and only once per call.
						return;
					}
				}
				// When no shell matches, the runnable tries again in 50 ms, with no limit on
				// retries.
				display.timerExec(50, this);
			}
		});
	}

	/** Selects the tree item at the path of labels, as a user clicks it. */
	private static void select(Tree tree, String... labels) {
		TreeItem item = find(tree.getItems(), tree, labels);
		assertNotNull(item, String.join("/", labels));
		tree.setSelection(item);
		Event event = new Event();
		// Setting event.item lets listeners that read the item see the one that was clicked.
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
	}

	private static TreeItem find(TreeItem[] items, Tree tree, String... labels) {
		for (TreeItem item : items) {
			// Items are matched by exact text, and the first match at each level is used; the
			// search never goes back to a later sibling with the same text.
			if (item.getText().equals(labels[0])) {
				if (labels.length == 1) {
					return item;
				}
				Event event = new Event();
				event.item = item;
				// The Expand event is sent by hand because setExpanded alone fires none, and
				// listeners that create children on expansion need it.
				tree.notifyListeners(SWT.Expand, event);
				item.setExpanded(true);
				return find(item.getItems(), tree, java.util.Arrays.copyOfRange(labels, 1, labels.length));
			}
		}
		// Returns null when nothing at this level matches; select turns that into a failure
		// message naming the path.
		return null;
	}

	private static void selectInGallery(Shell shell, String label) {
		// The first Table in the dialog's shell is taken to be the gallery.
		Table gallery = RepositoryServerFixture.findAll(shell, Table.class)[0];
		for (int i = 0; i < gallery.getItemCount(); i++) {
			if (gallery.getItem(i).getText().equals(label)) {
				gallery.setSelection(i);
				gallery.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		// No item with the label means the image is not shown, so the test fails.
		throw new AssertionError("No image " + label);
	}
}
