/*
 * Dialog for picking and managing images held in a remote registry reached through a Sirius
 * session, shown as a folder tree beside an image gallery. Each constructor stores the session and
 * then calls init, which builds the remote item helper, the root folder and the providers the base
 * dialog displays. Six push buttons share one lazily created listener that dispatches by widget
 * identity to the upload, new folder, new project, rename and delete actions. Tree and gallery
 * selection listeners keep the buttons' enabled state and the galleryItemSelected field in step.
 * Most actions that change the registry then refresh the gallery and the opened editors.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.image.RemoteImageRegistryService;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.sirius.business.api.query.EObjectQuery;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.common.tools.api.resource.FileProvider;
import org.eclipse.sirius.diagram.ui.business.api.image.ImageFiltersUtils;
import org.eclipse.sirius.diagram.ui.business.api.image.ImageSelectionDialog;
import org.eclipse.sirius.diagram.ui.business.internal.image.refresh.WorkspaceImageFigureRefresher;
import org.eclipse.sirius.diagram.ui.tools.internal.dialogs.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

@SuppressWarnings("restriction")
public class SharedImageSelectionDialog extends ImageSelectionDialog {

	/** Extension separator. */
	public static final String EXTENSION_PREFIX = "."; //$NON-NLS-1$

	/** CDO prefix protocol used to build URI. */
	public static final String CDO_PREFIX_PROTOCOL = "cdo:/";

	/** Separator for importing resources into the CDO server (like folder in an URI for example) */
	public static final String RESOURCE_SEPARATOR = "/";

	private Button uploadButton;

	private Button uploadFromWorkspaceButton;

	private Button newFolderButton;

	private Button newProjectButton;

	private Button renameButton;

	private Button deleteButton;

	private SelectionListener selectionListener;

	/**
	 * Gallery item the rename and delete actions work on; reset to null whenever the tree
	 * selection changes, when the gallery reports an empty selection and after a delete.
	 */
	private GalleryItem galleryItemSelected;

	/**
	 * Helper built in init from the session; it gives the remote root folder and performs every
	 * upload, delete and path lookup.
	 */
	private RemoteItemUtils remoteItemUtils;

	private Session session;

	/**
	 * Create an instance of {@link SharedImageSelectionDialog}.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param eObject
	 *            used to retrieve the resource
	 * @param currentImagePath
	 *            current selected image path
	 */
	public SharedImageSelectionDialog(Shell parentShell, EObject eObject, String currentImagePath) {
		// Every occurrence of the cdo:/ protocol is removed before the path reaches the base
		// dialog, so cdo:/proj/a.png is passed on as proj/a.png; a null path stays null.
		super(parentShell, eObject, false, currentImagePath != null ? currentImagePath.replace(CDO_PREFIX_PROTOCOL, "") : null);
		setTitle(Messages.SharedImageSelectionDialog_title);
		// The session must be set before init runs, since init builds the remote item helper from
		// it.
		this.session = new EObjectQuery(eObject).getSession();
		init();
	}

	/**
	 * Create an instance of {@link SharedImageSelectionDialog}.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param session
	 *            the session used to access the remote images
	 */
	public SharedImageSelectionDialog(Shell parentShell, Session session) {
		super(parentShell, null, true, null);
		// This constructor takes the session directly and sets the management title instead of the
		// selection title.
		setTitle(Messages.SharedImageSelectionDialog_manageTitle);
		this.session = session;
		init();
	}

	private void init() {
		remoteItemUtils = new RemoteItemUtils(session);
		galleryItemSelected = null;
		// The root, label provider and content provider are set here, in each constructor, rather
		// than when the dialog area is created.
		setRoot(remoteItemUtils.getRemoteRootFolder());
		setLabelProvider(new RemoteItemLabelProvider());
		setContentProvider(new RemoteItemContentProvider());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite parentFilteredTree = (Composite) super.createDialogArea(parent);
		// Two columns: the tree and gallery area from the base dialog, then the buttons composite
		// added below as the second column.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		parentFilteredTree.setLayout(layout);
		// These listeners read the button fields, which createButtonsControl assigns at the end of
		// this method, before any selection event can be handled.
		treeGalleryComposite.getViewer().addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				// Deselect gallery selection
				galleryItemSelected = null;
				// A new tree selection clears the gallery selection, so rename stays disabled
				// until an image is picked again.
				treeGalleryComposite.getGallery().selectItem(null, false);
				treeGalleryComposite.setSelectedImagePath(null);
				boolean emptySelection = event.getSelection().isEmpty();
				newFolderButton.setEnabled(!emptySelection);
				// New Project is always enabled here because a project is created under the root
				// folder, whatever is selected.
				newProjectButton.setEnabled(true);
				uploadButton.setEnabled(!emptySelection);
				renameButton.setEnabled(false);
				deleteButton.setEnabled(!emptySelection);
			}
		});
		treeGalleryComposite.getGallery().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selecting an image enables only Rename among the buttons set here and disables
				// the folder-level actions; Delete keeps the state the tree listener gave it.
				boolean emptySelection = e.item == null;
				renameButton.setEnabled(!emptySelection);
				newFolderButton.setEnabled(emptySelection);
				newProjectButton.setEnabled(emptySelection);
				uploadButton.setEnabled(emptySelection);
				if (!emptySelection) {
					galleryItemSelected = (GalleryItem) e.item;
				} else {
					galleryItemSelected = null;
				}
			}

		});

		Composite buttonsComposite = new Composite(parentFilteredTree, SWT.NONE);
		// Vertically grabbing cell with centred alignment keeps the button column centred beside
		// the tree.
		buttonsComposite.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, true, 1, 1));
		buttonsComposite.setLayout(new GridLayout(1, false));
		createButtonsControl(buttonsComposite);
		return parentFilteredTree;
	}

	/**
	 * Create buttons controls.
	 * 
	 * @param parent
	 */
	public void createButtonsControl(Composite parent) {
		// Create the "Upload image from workspace" button
		uploadFromWorkspaceButton = createPushButton(parent, Messages.SharedImageSelectionDialog_uploadFromWorkspaceButtonLabel,
				Messages.SharedImageSelectionDialog_uploadFromWorkspaceButtonToolTip, true);
		// Create the "Upload images" button
		uploadButton = createPushButton(parent, Messages.SharedImageSelectionDialog_uploadButtonLabel,
				Messages.SharedImageSelectionDialog_uploadButtonToolTip, false);
		// Create the "New Folder" button
		newFolderButton = createPushButton(parent, Messages.SharedImageSelectionDialog_newFolderButtonLabel,
				Messages.SharedImageSelectionDialog_newFolderButtonToolTip, false);
		// Create the "New Project" button
		newProjectButton = createPushButton(parent, Messages.SharedImageSelectionDialog_newProjectButtonLabel,
				Messages.SharedImageSelectionDialog_newProjectButtonToolTip, true);
		// Create the "Rename" button
		renameButton = createPushButton(parent, Messages.SharedImageSelectionDialog_renameButtonLabel,
				Messages.SharedImageSelectionDialog_renameButtonToolTip, false);
		// Create the "Delete" button
		deleteButton = createPushButton(parent, Messages.SharedImageSelectionDialog_deleteButtonLabel,
				Messages.SharedImageSelectionDialog_deleteButtonToolTip, false);
	}

	/**
	 * Create a button control.
	 * 
	 * @param parent
	 * @param label
	 *            label of the button
	 * @param tooltip
	 *            tooltip of the button
	 * @param enableButton
	 *            should the button be enabled or not
	 * @return the created button
	 */
	private Button createPushButton(Composite parent, String label, String tooltip, boolean enableButton) {
		// Each button gets the same shared listener, which tells the buttons apart by comparing
		// the event widget with the button fields.
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true, 1, 1));
		button.addSelectionListener(getSelectionListener());
		button.setEnabled(enableButton);
		button.setToolTipText(tooltip);
		return button;
	}

	/**
	 * Retrieve or create the selection listener shared by the buttons.
	 * 
	 * @return the selection listener
	 */
	private SelectionListener getSelectionListener() {
		// Created on first use, so all six buttons built by createButtonsControl end up with one
		// listener instance.
		if (selectionListener == null) {
			createSelectionListener();
		}
		return selectionListener;
	}

	/**
	 * Create the selection listener dispatching button presses to their actions.
	 * 
	 */
	private void createSelectionListener() {
		// Widgets are matched by reference; a widget matching none of the six fields is ignored.
		selectionListener = SelectionListener.widgetSelectedAdapter(event -> {
			Widget widget = event.widget;
			if (widget == uploadButton) {
				uploadPressed();
			} else if (widget == uploadFromWorkspaceButton) {
				uploadFromWorkspacePressed();
			} else if (widget == newFolderButton) {
				newFolderPressed();
			} else if (widget == newProjectButton) {
				newProjectPressed();
			} else if (widget == renameButton) {
				renamePressed();
			} else if (widget == deleteButton) {
				deletePressed();
			}
		});
	}

	/**
	 * Called when the user press the "Upload new local images" button.
	 */
	protected void uploadPressed() {
		ITreeSelection structuredSelection = treeGalleryComposite.getViewer().getStructuredSelection();
		// Uploading needs a folder as the first tree element; with any other or no selection
		// nothing happens.
		if (structuredSelection.getFirstElement() instanceof RemoteFolder) {
			RemoteFolder remoteFolder = (RemoteFolder) structuredSelection.getFirstElement();

			SelectImageToUploadDialog dlg = new SelectImageToUploadDialog(Display.getCurrent().getActiveShell(),
					Messages.SelectImageToUploadDialog_dialogTitle, remoteFolder);
			if (dlg.open() == Dialog.OK) {
				// The upload dialog returns its result as an object array, cast here element by
				// element to paths.
				List<IPath> imagesToUpload = Arrays.asList(dlg.getResult()).stream().map(IPath.class::cast).collect(Collectors.toList());
				if (imagesToUpload != null && imagesToUpload.size() > 0) {
					Set<String> tooLargeImages = new HashSet<>();
					for (IPath path : imagesToUpload) {
						// Update model
						File file = path.toFile();
						// Images failing the registry's size check are collected and skipped so
						// the rest of the batch still uploads.
						if (!RemoteImageRegistryService.INSTANCE.isImageSizeValid(file)) {
							tooLargeImages.add(path.toString());
							continue;
						}
						String imageName = path.lastSegment();
						// Only the first separator is removed: a folder path /proj/img with image
						// logo.png gives cdo:/proj/img/logo.png.
						String folderPath = remoteFolder.getStringPath().replaceFirst(RESOURCE_SEPARATOR, "");
						String remoteImagePath = new StringBuilder(CDO_PREFIX_PROTOCOL).append(folderPath).append(RESOURCE_SEPARATOR).append(imageName).toString();
						RemoteImage uploadedImage = new RemoteImage(imageName, remoteFolder, remoteImagePath);

						// The remote item is built first and uploaded second; its file is then
						// looked up on the server through the session, under the same cdo path.
						remoteItemUtils.uploadImage(remoteImagePath, file);

						File imageFromServerRegistry = FileProvider.getDefault().getFile(new Path(remoteImagePath), session);
						uploadedImage.setImageFile(imageFromServerRegistry);
						// Uploading marks the new image's parent folders as not transient, as
						// opposed to the transient state given to folders made by the New Folder
						// and New Project actions.
						uploadedImage.setParentsAsTransient(false);
					}
					if (!tooLargeImages.isEmpty()) {
						// Oversized images are reported once, as a single logged error listing all
						// their paths.
						CDOSiriusActivator.getDefault().getLog()
								.error(MessageFormat.format(Messages.SharedImageSelectionDialog_tooLargeImagesMessage, tooLargeImages));
					}
					// The gallery is flagged as stale before refreshGallery is called.
					treeGalleryComposite.setGalleryNeedsRefresh(true);
					treeGalleryComposite.refreshGallery();
					WorkspaceImageFigureRefresher.refreshOpenedEditors();
				}
			}

		}
	}

	/**
	 * Called when the user press the "Upload image from workspace" button.
	 */
	protected void uploadFromWorkspacePressed() {
		// Unlike the local upload, this action does not depend on a tree selection, so its button
		// is enabled from the start.
		SelectImagesFromWorkspaceDialog dlg = new SelectImagesFromWorkspaceDialog(Display.getCurrent().getActiveShell());
		if (dlg.open() == Dialog.OK) {

			List<String> imagesToExport = dlg.getAllImagesToExport();
			Set<String> tooLargeImages = new HashSet<>();
			for (String workspacePath : imagesToExport) {

				// The workspace path is appended to the protocol unchanged, so proj/icons/a.png
				// becomes cdo:/proj/icons/a.png.
				String remoteImagePath = new StringBuilder(CDO_PREFIX_PROTOCOL).append(workspacePath).toString();
				// The file on disk is reached through the workspace root's location for that path.
				File imageFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(workspacePath)).getLocation().toFile();
				if (!RemoteImageRegistryService.INSTANCE.isImageSizeValid(imageFile)) {
					tooLargeImages.add(workspacePath);
					continue;
				}
				remoteItemUtils.uploadImage(remoteImagePath, imageFile);

				// The remote item for the same workspace path is fetched or created with its
				// folder chain; the image file is attached only when that item is an image.
				RemoteItem item = remoteItemUtils.createOrGetRemoteItem(workspacePath, true);
				if (item instanceof RemoteImage) {
					RemoteImage image = (RemoteImage) item;
					File imageFromServerRegistry = FileProvider.getDefault().getFile(new Path(remoteImagePath), session);
					image.setImageFile(imageFromServerRegistry);
					image.setParentsAsTransient(false);
				}
				// The tree is refreshed from the root after each image without expanding or
				// selecting anything.
				refreshTreeAndSelectItem(treeGalleryComposite.getViewer(), remoteItemUtils.getRemoteRootFolder(), false, false);
			}
			if (!tooLargeImages.isEmpty()) {
				CDOSiriusActivator.getDefault().getLog()
						.error(MessageFormat.format(Messages.SharedImageSelectionDialog_tooLargeImagesMessage, tooLargeImages));
			}

			treeGalleryComposite.setGalleryNeedsRefresh(true);
			treeGalleryComposite.refreshGallery();
			WorkspaceImageFigureRefresher.refreshOpenedEditors();
		}
	}

	/**
	 * Create a new empty folder in the selected folder of the remote images registry.
	 */
	protected void newFolderPressed() {
		ITreeSelection structuredSelection = treeGalleryComposite.getViewer().getStructuredSelection();
		// Without a folder selected in the tree the action does nothing.
		if (!structuredSelection.isEmpty()) {
			Object element = structuredSelection.getFirstElement();
			if (element instanceof RemoteFolder) {
				RemoteFolder selectedFolder = (RemoteFolder) element;
				// The proposed default name is already made unique in the selected folder before
				// the dialog opens.
				String proposedResourceName = getValidResourceName(selectedFolder, Messages.SharedImageSelectionDialog_newFolderDialogDefaultName);
				RemoteResourceNameDialog dialog = new RemoteResourceNameDialog(Display.getCurrent().getActiveShell(),
						Messages.SharedImageSelectionDialog_newFolderDialogTitle, null, Messages.SharedImageSelectionDialog_newFolderDialogLabel, proposedResourceName);
				// An empty name or a cancelled dialog creates nothing.
				if (dialog.open() == Dialog.OK && !dialog.getResourceName().isEmpty()) {
					// get a name not yet used in the selected folder
					String folderName = getValidResourceName(selectedFolder, dialog.getResourceName());
					// create new remote element
					RemoteFolder folder = new RemoteFolder(folderName, selectedFolder);
					// The new folder is only a transient item in the tree; no upload happens here.
					folder.setTransient(true);
					// The parent is expanded so the new folder shows, but it is not selected.
					refreshTreeAndSelectItem(treeGalleryComposite.getViewer(), folder, true, false);
				}
			}
		}
	}

	/**
	 * Create a new empty project on root directory of the remote images registry.
	 */
	protected void newProjectPressed() {
		// Projects are folders directly under the remote root, so uniqueness is checked against
		// the root.
		String proposedResourceName = getValidResourceName(remoteItemUtils.getRemoteRootFolder(), Messages.SharedImageSelectionDialog_newProjectDialogDefaultName);
		RemoteResourceNameDialog dialog = new RemoteResourceNameDialog(Display.getCurrent().getActiveShell(),
				Messages.SharedImageSelectionDialog_newProjectDialogTitle, null, Messages.SharedImageSelectionDialog_newProjectDialogLabel, proposedResourceName);
		if (dialog.open() == Dialog.OK && !dialog.getResourceName().isEmpty()) {
			// get a name not yet used in the root folder
			String projectName = getValidResourceName(remoteItemUtils.getRemoteRootFolder(), dialog.getResourceName());
			// create new remote element
			RemoteFolder remoteFolder = new RemoteFolder(projectName, remoteItemUtils.getRemoteRootFolder());
			remoteFolder.setTransient(true);
			// The root is left collapsed and the new project is selected in the tree.
			refreshTreeAndSelectItem(treeGalleryComposite.getViewer(), remoteFolder, false, true);
		}
	}

	/**
	 * Rename selected image element.
	 */
	protected void renamePressed() {
		// Rename works only on a gallery item; a tree-only selection does nothing.
		if (galleryItemSelected != null) {
			// The image file is looked up before the remote image is deleted further down, and
			// this same file is then uploaded under the new path.
			Optional<File> optImgFile = getContentProvider().getImageFile(galleryItemSelected.getData());
			File imageFile = optImgFile.get();
			Optional<String> optImgPath = getContentProvider().getPath(galleryItemSelected.getData());
			String imagePath = optImgPath.get();
			RemoteImage selectedRemoteImage = remoteItemUtils.getSelectedRemoteImage(imagePath);
			if (selectedRemoteImage != null) {
				String proposedResourceName = selectedRemoteImage.getName();
				RemoteResourceNameDialog dialog = new RemoteResourceNameDialog(Display.getCurrent().getActiveShell(),
						Messages.SharedImageSelectionDialog_renameDialogTitle, Messages.SharedImageSelectionDialog_renameDialogWarningMessage,
						Messages.SharedImageSelectionDialog_renameDialogLabel, proposedResourceName);

				String oldName = selectedRemoteImage.getName();

				// Unchanged, empty or cancelled names end the action with no remote change.
				if (dialog.open() == Dialog.OK && !dialog.getResourceName().isEmpty() && !oldName.equals(dialog.getResourceName())) {

					// The typed name keeps the old name's extension: old logo.png and typed
					// icon.jpg give icon.png when the extensions read are png and jpg.
					String newName = getImageNameWithExtension(oldName, dialog.getResourceName());

					// The new path swaps the trailing old name for the new one, so
					// proj/img/logo.png (old name 8 characters) becomes proj/img/icon.png; this
					// relies on the path ending with the image's name.
					String newPath = new StringBuilder(imagePath.substring(0, imagePath.length() - oldName.length())).append(newName).toString();
					selectedRemoteImage.setName(newName);
					selectedRemoteImage.setImagePath(newPath);
					galleryItemSelected.setText(newName);

					// Remote rename is a delete of the old path followed by an upload of the file
					// at the new path.
					remoteItemUtils.deleteImage(imagePath);
					remoteItemUtils.uploadImage(newPath, imageFile);

					WorkspaceImageFigureRefresher.refreshOpenedEditors();
				}
			}
		}
	}

	/**
	 * Delete selected remote item.
	 */
	protected void deletePressed() {
		// The OK button is at index 0 and is the default, so confirming gives the OK code checked
		// next.
		MessageDialog dialog = new MessageDialog(Display.getCurrent().getActiveShell(), Messages.SharedImageSelectionDialog_deleteMessageDialogTitle, null,
				Messages.SharedImageSelectionDialog_deleteMessageDialogWarningMessage, MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
		if (dialog.open() == Dialog.OK) {
			RemoteImage selectedImage = null;
			// A selected gallery image takes precedence; the tree's folder is deleted only when no
			// gallery item is selected.
			if (galleryItemSelected != null) {
				selectedImage = (RemoteImage) galleryItemSelected.getData();
			}
			if (selectedImage != null) {
				deleteImage(selectedImage);
			} else {
				ITreeSelection structuredSelection = treeGalleryComposite.getViewer().getStructuredSelection();
				if (structuredSelection.getFirstElement() instanceof RemoteFolder) {
					RemoteFolder remoteFolder = (RemoteFolder) structuredSelection.getFirstElement();
					deleteImagesAndFolders(remoteFolder);
					// After a folder deletion the whole tree is refreshed from the root, with
					// nothing expanded or selected.
					refreshTreeAndSelectItem(treeGalleryComposite.getViewer(), remoteItemUtils.getRemoteRootFolder(), false, false);
				}
			}
			// The gallery item is cleared and detached so neither rename nor delete can act on the
			// removed image.
			if (galleryItemSelected != null) {
				galleryItemSelected.clear();
				galleryItemSelected.setData(null);
				galleryItemSelected = null;
			}
			treeGalleryComposite.setSelectedImagePath(null);
			WorkspaceImageFigureRefresher.refreshOpenedEditors();
			treeGalleryComposite.setGalleryNeedsRefresh(true);
			treeGalleryComposite.refreshGallery();
		}
	}

	/**
	 * Recursive method to delete remote items (clear attribute and delete images) for folder and its children.
	 *
	 * @param remoteFolder
	 *            remote folder to delete
	 */
	private void deleteImagesAndFolders(RemoteFolder remoteFolder) {
		// Images of this folder are deleted first, then each subfolder recursively, and the folder
		// is detached from its parent last.
		remoteFolder.getItems().stream().filter(RemoteImage.class::isInstance).map(RemoteImage.class::cast).forEach(this::deleteImage);
		remoteFolder.getItems().stream().filter(RemoteFolder.class::isInstance).map(RemoteFolder.class::cast).forEach(this::deleteImagesAndFolders);
		remoteFolder.removeParent();
	}

	/**
	 * Delete remote image element : clear attribute and delete physical image.
	 *
	 * @param remoteImage
	 *            remote image to delete
	 */
	private void deleteImage(RemoteImage remoteImage) {
		// The path is read through the content provider while the image still has its name and
		// parent, since both are cleared next.
		Optional<String> optImgPath = getContentProvider().getPath(remoteImage);
		String imagePath = optImgPath.get();
		if (remoteImage != null) {
			remoteImage.setName(null);
			remoteImage.setImagePath(null);
			remoteImage.removeParent();
			// The remote image is deleted using the path read before the local item was cleared.
			remoteItemUtils.deleteImage(imagePath);
		}
	}

	/**
	 * Get an available name for resource to create.
	 * 
	 * @param parentFolder
	 * @param initialValue
	 * @return the initial value without its index, suffixed with " (n)" if needed to be unique in the parent folder
	 */
	private String getValidResourceName(RemoteFolder parentFolder, String initialValue) {
		// Matches a space, an opening parenthesis, any digits and a closing parenthesis, as in "
		// (3)".
		String regex = " [\\(][0-9]*[\\)]";
		// Only the first such index is removed, wherever it is: "Folder (2)" becomes "Folder".
		String initialValueWithoutIndex = initialValue.replaceFirst(regex, ""); //$NON-NLS-1$ 
		String newProposedValue = initialValueWithoutIndex;
		int suffixNumber = 1;
		// Suffixes count up from 1: with "Folder" and "Folder (1)" present, the loop tries "Folder
		// (1)" and returns "Folder (2)".
		while (parentFolder.getItem(newProposedValue) != null) {
			newProposedValue = initialValueWithoutIndex + " (" + suffixNumber + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			suffixNumber++;
		}
		return newProposedValue;
	}

	private String imageNameWithoutExtension(String imageName) {
		String result = imageName;
		String extension = ImageFiltersUtils.getExtension(imageName);
		// With no extension the name is returned unchanged; otherwise the dot and extension are
		// cut, so logo.png loses its last four characters when the extension read is png.
		if (!extension.isEmpty()) {
			extension = new StringBuilder(EXTENSION_PREFIX).append(extension).toString();
			result = imageName.substring(0, imageName.length() - extension.length());
		}
		return result;
	}

	/**
	 * Utility method to refresh tree and make a selection on a newly created item.
	 * 
	 * @param treeViewer
	 * @param item
	 * @param expandParent
	 * @param selectNewItem
	 */
	private void refreshTreeAndSelectItem(TreeViewer treeViewer, RemoteItem item, boolean expandParent, boolean selectNewItem) {
		// The tree is refreshed first so the viewer knows the new item before its parent is
		// expanded or it is selected.
		treeViewer.refresh();
		if (item.getParent() != null) {
			// Passing false collapses the parent rather than leaving it as it was.
			treeViewer.setExpandedState(item.getParent(), expandParent);
		}
		if (selectNewItem) {
			List<Object> treePathItems = new ArrayList<>();
			RemoteItem currentItem = item;
			while (currentItem != null) {
				// Each ancestor is inserted at the front, so the path runs from the root down to
				// the item, as TreePath needs.
				treePathItems.add(0, currentItem);
				currentItem = currentItem.getParent();
			}
			TreePath treePath = new TreePath(treePathItems.toArray());
			// The true flag makes the viewer reveal the selected item.
			treeViewer.setSelection(new TreeSelection(treePath), true);
		}
	}

	private String getImageNameWithExtension(String oldName, String newName) {
		String extension = ImageFiltersUtils.getExtension(oldName);
		// The new name without its own extension is joined to the old name's extension by a dot.
		return new StringBuilder(imageNameWithoutExtension(newName)).append(EXTENSION_PREFIX).append(extension).toString();
	}
}
