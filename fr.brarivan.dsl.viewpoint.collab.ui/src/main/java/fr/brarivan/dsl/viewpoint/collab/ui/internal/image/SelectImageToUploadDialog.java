/*
 * Lets the user pick image files from disk to queue for upload into a remote folder, listing them
 * in a table and warning about name clashes or oversized files. The browse button opens a
 * multi-select file dialog. Each chosen file is size-checked: accepted paths go through
 * addImagesToUpload into a name-keyed map and the table, and rejected ones go into tooLargeImages.
 * Every add or remove recomputes the warning with updateWarningMessage, which can also enlarge the
 * shell. getResult returns the map's values. addImagesToUpload and removeImagesToUpload need the
 * dialog area to exist first, because they use the table viewer, the warning labels and the shell.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

import fr.brarivan.dsl.viewpoint.collab.api.image.RemoteImageRegistryService;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.sirius.diagram.ui.business.api.image.ImageFiltersUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * A ListDialog for selecting image files to upload in a RemoteFolder.
 */
public class SelectImageToUploadDialog extends ListDialog {

	private String title;

	/**
	 * Keyed by file name (the path's last segment), so at most one path per name is kept and
	 * returned by getResult.
	 */
	private Map<String, IPath> imagesToUpload = new HashMap<>();

	/**
	 * Replaced on every browse, so it holds only the latest file dialog's rejections; removing
	 * rows does not clear it.
	 */
	private Set<IPath> tooLargeImages = new HashSet<>();

	private Button removeItemButton;

	/**
	 * Supplies the path shown at the top and is queried by name in updateWarningMessage to find
	 * clashes.
	 */
	private RemoteFolder parentFolder;

	private Composite warningComposite;

	private Label descriptionLabel;

	/**
	 * Dialog constructor
	 * 
	 * @param parent
	 *            instance of the parent shell
	 * @param title
	 *            the dialog's title
	 * @param parentFolder
	 *            the folder in which the images will be uploaded.
	 */
	public SelectImageToUploadDialog(Shell parent, String title, RemoteFolder parentFolder) {
		super(parent);
		this.title = title;
		this.parentFolder = parentFolder;
		// No input is ever set; rows are pushed one batch at a time through the table viewer's add
		// and remove.
		this.setContentProvider(ArrayContentProvider.getInstance());
		this.setLabelProvider(new ImagesLabelProvider());
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// Created before the warning zone and the list, so the folder location row appears at the
		// top of the dialog.
		createFolderLocation(parent);

		/*
		 * Create the warning zone. Unavailable until we have something to display
		 */
		warningComposite = new Composite(parent, SWT.NONE);
		warningComposite.setLayout(new GridLayout(2, false));
		GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
		// A fixed width hint of 300 dialog units keeps the wrapped warning text from widening the
		// dialog without bound.
		layoutData.widthHint = this.convertHorizontalDLUsToPixels(300);
		warningComposite.setLayoutData(layoutData);

		Label warningIconLabel = new Label(warningComposite, SWT.NONE);
		warningIconLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		warningIconLabel.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING));

		descriptionLabel = new Label(warningComposite, SWT.WRAP);
		descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));

		// setVisible alone does not remove it from the GridLayout, so its cell stays reserved
		// while hidden.
		warningComposite.setVisible(false);

		/*
		 * Create the table where previously selected images will be listed.
		 */
		Composite container = (Composite) super.createDialogArea(parent);

		// Two columns put the list created by the superclass in the first column and the buttons
		// composite in the second.
		container.setLayout(new GridLayout(2, false));

		Composite buttonsComposite = new Composite(container, container.getStyle());
		buttonsComposite.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, true, 1,
				1));
		buttonsComposite.setLayout(new GridLayout(1, false));

		createButtons(buttonsComposite);

		// Remove is enabled only while at least one row is selected.
		this.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				boolean emptySelection = event.getSelection().isEmpty();
				removeItemButton.setEnabled(!emptySelection);
			}

		});

		return container;
	}

	/**
	 * Creates the two buttons.
	 * 
	 * @param parent
	 *            the container for the buttons
	 */
	private void createButtons(Composite parent) {
		Button browseButton = new Button(parent, SWT.PUSH);
		browseButton.setText(Messages.SelectImageToUploadDialog_browseButtonLabel);
		browseButton.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true, 1, 1));
		browseButton.setEnabled(true);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = initFileDialog();
				String selectedResource = dialog.open();
				// open returns null when the user cancels, and then nothing changes.
				if (selectedResource != null) {
					String[] fileNames = dialog.getFileNames();

					int nChosen = fileNames.length;
					// getFileNames gives bare names relative to the filter path; e.g. filter path
					// /ws with name a.png becomes /ws/a.png.
					IPath filterPath = Path.fromOSString(dialog.getFilterPath());
					Set<IPath> imagesSelected = new HashSet<>();
					// Reset before the loop so earlier rejections do not linger in the warning.
					tooLargeImages = new HashSet<>();
					for (int i = 0; i < nChosen; i++) {
						IPath filePath = filterPath.append(fileNames[i]).makeAbsolute();
						if (RemoteImageRegistryService.INSTANCE.isImageSizeValid(filePath.toFile())) {
							imagesSelected.add(filePath);
						} else {
							tooLargeImages.add(filePath);
						}
					}
					// Called even when every file was rejected, so the warning still refreshes to
					// list the too-large names.
					addImagesToUpload(imagesSelected);
				}
			}
		});

		removeItemButton = new Button(parent, SWT.PUSH);
		removeItemButton.setText(Messages.SelectImageToUploadDialog_removeItemButtonLabel);
		removeItemButton.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true, 1, 1));
		removeItemButton.setEnabled(false);
		removeItemButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = getTableViewer()
						.getStructuredSelection();
				if (!selection.isEmpty()) {
					// The selection is copied into a set; removeImagesToUpload skips any element
					// that is not an IPath.
					removeImagesToUpload(new HashSet<>(Arrays.asList(selection.toArray())));
				}
			}
		});
	}

	/**
	 * Adds a list of images to check for import. Filters any duplicate before adding it to the list.
	 * 
	 * @param imagePathsToAdd
	 *            the IPaths of the images to import. Never <code>null</code>
	 */
	public void addImagesToUpload(Set<IPath> imagePathsToAdd) {
		Set<IPath> notExistingImages = new HashSet<>();
		for (IPath path : imagePathsToAdd) {
			// put returns the previous value, so null means the name is new and only then is a row
			// added. E.g. with /x/a.png queued, adding /y/a.png replaces the stored path but adds
			// no row.
			if (imagesToUpload.put(path.lastSegment(), path) == null) {
				notExistingImages.add(path);
			}
		}

		this.getTableViewer().add(notExistingImages.toArray());

		updateWarningMessage();
	}

	/**
	 * Removes the paths of a list of image to import.
	 * 
	 * @param imagePathsToRemove
	 *            the list of IPaths of the images to import to be removed. Never <code>null</code>
	 */
	public void removeImagesToUpload(Set<Object> imagePathsToRemove) {
		for (Object o : imagePathsToRemove) {
			if (o instanceof IPath) {
				IPath path = (IPath) o;
				this.getTableViewer().remove(path);
				// Removal is by file name, dropping whatever path is currently stored under that
				// name.
				imagesToUpload.remove(path.lastSegment());
			}
		}

		updateWarningMessage();
	}

	private FileDialog initFileDialog() {
		FileDialog dialog = new FileDialog(getShell(), SWT.SHEET | SWT.MULTI);
		dialog.setText(Messages.SelectImageToUploadDialog_fileDialogTitle);

		List<String> imageFileExtensionsList = ImageFiltersUtils.imageFileExtensionsList();
		// Builds one combined filter such as "*.png;*.gif" for extensions png and gif; the last
		// entry gets no trailing separator, and an empty list yields an empty pattern.
		String filterExtensions = "";
		for (int i = 0; i < imageFileExtensionsList.size(); i++) {
			if (i == imageFileExtensionsList.size() - 1) {
				filterExtensions += "*." + imageFileExtensionsList.get(i);
			} else {
				filterExtensions += "*." + imageFileExtensionsList.get(i) + ";";
			}
		}
		dialog.setFilterExtensions(new String[] { filterExtensions });
		dialog.setFilterNames(new String[] { Messages.SelectImageToUploadDialog_fileDialogFilterNames });
		// Browsing starts at the workspace root's location on disk.
		dialog.setFilterPath(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile()
				.toString());

		return dialog;
	}

	private void createFolderLocation(Composite parent) {
		Composite folderLocation = new Composite(parent, parent.getStyle());
		folderLocation.setLayout(new GridLayout(2, false));
		folderLocation.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		Label label = new Label(folderLocation, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label.setText(Messages.SelectImageToUploadDialog_folderLocationLabel);
		label.setFont(folderLocation.getFont());

		Text text = new Text(folderLocation, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		text.setText(parentFolder.getStringPath());
		text.setFont(folderLocation.getFont());
		// Read-only and disabled: the target folder is fixed by the constructor.
		text.setEditable(false);
		text.setEnabled(false);
	}

	/**
	 * Checks the presence of an item with a given name in this RemoteFolder, report it in a form of a
	 * warning message
	 */
	private void updateWarningMessage() {
		List<String> existingImages = new ArrayList<>();

		// Every queued image is rechecked, not just the latest batch, so the clash list is
		// complete after each add or remove.
		for (IPath imagePath : imagesToUpload.values()) {
			String imageName = imagePath.lastSegment();
			if (parentFolder.getItem(imageName) != null) {
				existingImages.add(imageName);
			}
		}
		String text = "";
		// Nothing to report, so the zone is cleared and hidden.
		if (existingImages.isEmpty() && tooLargeImages.isEmpty()) {
			descriptionLabel.setText(text);
			warningComposite.setVisible(false);
		} else {
			String imagesList = "";
			final String quotes = "\"";
			if (!existingImages.isEmpty()) {
				// Each name is wrapped in quotes, e.g. a.png and b.png give "a.png", "b.png",
				// which fills the message pattern's argument.
				imagesList = existingImages.stream().collect(
						Collectors.joining("\", \"", quotes, quotes));
				text += MessageFormat.format(
						Messages.SelectImageToUploadDialog_alreadyExistingImagesWarningMessage,
						imagesList);
			}
			if (!tooLargeImages.isEmpty()) {
				imagesList = tooLargeImages.stream().map(path -> path.lastSegment())
						.collect(Collectors.joining("\", \"", quotes, quotes));
				if (!existingImages.isEmpty()) {
					// A line separator is added only when both messages are present.
					text += System.lineSeparator();
				}
				text += MessageFormat.format(
						Messages.SelectImageToUploadDialog_tooLargeImagesWarningMessage,
						imagesList);
			}
			descriptionLabel.setText(text);
			warningComposite.setVisible(true);
		}
		// The shell grows to fit new warning text but never shrinks, since each dimension takes
		// the larger of the old and packed sizes.
		Point oldSize = getShell().getSize();
		Point packSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);

		getShell().setSize(
				new Point(Math.max(oldSize.x, packSize.x), Math.max(oldSize.y, packSize.y)));
	}

	@Override
	protected int getTableStyle() {
		// MULTI lets several rows be selected and removed at once.
		return SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL;
	}

	/**
	 * Returning null builds no message label above the list.
	 */
	@Override
	protected Label createMessageArea(Composite composite) {
		// Nothing
		return null;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// A null title keeps whatever text the superclass set.
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Retrieves the selected IPath
	 */
	@Override
	public IPath[] getResult() {
		// Built from the map, so the order follows HashMap iteration rather than the table's row
		// order.
		return imagesToUpload.values().stream().toArray(IPath[]::new);
	}

	/**
	 * Shows each queued path by its file name with a shared image icon.
	 */
	private class ImagesLabelProvider extends BaseLabelProvider implements ILabelProvider {

		@Override
		public Image getImage(Object element) {
			// Every row gets the same icon regardless of the element.
			return CDOSiriusUIActivator.getDefault().getImage(IImageKeys.IMAGE_OBJ_IMAGE_DESCRIPTOR);
		}

		@Override
		public String getText(Object element) {
			String result = null;
			if (element instanceof IPath) {
				IPath path = (IPath) element;
				result = path.lastSegment();
			}
			// lastSegment is null for a path with no segments, and non-IPath elements leave result
			// null; both show as an empty string.
			if (result == null) {
				result = "";
			}
			return result;
		}
	}
}
