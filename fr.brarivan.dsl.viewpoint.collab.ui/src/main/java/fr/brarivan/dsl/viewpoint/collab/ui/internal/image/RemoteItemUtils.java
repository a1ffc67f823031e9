package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.image.RemoteImageRegistryService;
import fr.brarivan.dsl.viewpoint.collab.model.remoteImage.RemoteImageRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.common.lob.CDOBlob;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.common.tools.api.resource.FileProvider;
import org.eclipse.sirius.diagram.ui.business.api.image.ImageFiltersUtils;
import org.eclipse.sirius.diagram.ui.internal.refresh.listeners.WorkspaceFileResourceChangeListener;

/**
 * Builds a tree of RemoteFolder and RemoteImage items from the keys of the remote image registry,
 * and keeps that registry in sync when images are uploaded or deleted.
 */
public class RemoteItemUtils {

	/** The cdo protocol. */
	public static final String CDO_PREFIX_PROTOCOL = "cdo:/"; //$NON-NLS-1$

	/** The resource separator. */
	public static final String RESOURCE_SEPARATOR = "/"; //$NON-NLS-1$

	private RemoteFolder remoteRootFolder;

	private CDOTransaction cdoTransaction;

	private RemoteImageRegistry imageRegistry;

	private TransactionalEditingDomain domain;

	/**
	 * Constructor which is called when images are uploaded on a CDO Resource.
	 * 
	 * @param session
	 *            the session associated to the CDO Resource.
	 */
	public RemoteItemUtils(Session session) {
		// The transaction must be set before the registry is looked up, because
		// getRemoteImageRegistry only queries when cdoTransaction is not null.
		this.cdoTransaction = CDORepositoryManagerRegistry.getRepositoryManager(session).getOrCreateTransaction(session);
		this.domain = session.getTransactionalEditingDomain();
		this.imageRegistry = getRemoteImageRegistry();
		// The registry must be read first, or the tree would be built from a null registry and
		// stay empty until reset.
		this.remoteRootFolder = getRemoteRootFolder();
	}

	/**
	 * Default constructor, used when no CDOTransaction can be computed from a session.
	 */
	public RemoteItemUtils() {
		// With no transaction the registry stays null, so this root folder is always empty. Here
		// domain is null, so deleteImage and uploadImage cannot be used.
		this.remoteRootFolder = getRemoteRootFolder();
	}

	/**
	 * Return the root folder which is composed only of branch ( {@link RemoteFolder}) and leaf
	 * ({@link RemoteImage}).
	 * 
	 * @return the root folder.
	 */
	public RemoteFolder getRemoteRootFolder() {
		// The tree is built once and cached. Later registry changes only show up through
		// createOrGetRemoteItem or a new instance.
		if (remoteRootFolder == null) {
			remoteRootFolder = createRemoteItemStructure();
		}
		return remoteRootFolder;
	}

	/**
	 * Create the tree structure composed of {@link RemoteImage} and {@link RemoteFolder} from the
	 * uploaded file on the CDO resource.
	 * 
	 * @return the root folder of the Registry contains on the CDO resource.
	 */
	public RemoteRootFolder createRemoteItemStructure() {
		RemoteRootFolder rootFolder = new RemoteRootFolder();
		if (imageRegistry != null) {
			EMap<String, CDOBlob> entries = imageRegistry.getEntries();
			Set<String> cdoImagesSet = entries.keySet();
			for (String cdoImagePath : cdoImagesSet) {
				if (cdoImagePath != null) {
					String decodedImagePath = URI.decode(cdoImagePath);
					String[] itemNames = splitPath(decodedImagePath);

					// We calculate the leaf folder of the image
					RemoteItem currentItem = rootFolder;
					// Every segment but the last is a folder and the last is the image name. For
					// "cdo:/f/img.png", itemNames is ["f", "img.png"], so one folder is created.
					int lastItemNameIndex = itemNames.length - 1;
					for (int i = 0; i < lastItemNameIndex; i++) {
						String itemName = itemNames[i];
						if (currentItem instanceof RemoteFolder) {
							RemoteFolder currentFolder = (RemoteFolder) currentItem;
							// The RemoteFolder constructor is expected to attach itself to its
							// parent, since its result is not kept and it is then found through
							// getItem.
							if (currentFolder.getItem(itemName) == null) {
								new RemoteFolder(itemName, currentItem);
							}
							currentItem = currentFolder.getItem(itemName);
						}
					}

					// We add the RemoteImage into the folder
					if (currentItem instanceof RemoteFolder) {
						RemoteFolder currentFolder = (RemoteFolder) currentItem;
						File imageFile = FileProvider.getDefault().getFile(new Path(decodedImagePath), cdoTransaction);
						// A key whose file cannot be resolved gets no leaf. Its folders were still
						// created, so empty folders can appear.
						if (imageFile != null) {
							RemoteImage remoteImage = new RemoteImage(itemNames[lastItemNameIndex], currentFolder, decodedImagePath);
							remoteImage.setImageFile(imageFile);
						}
					}
				}
			}
		}
		return rootFolder;
	}

	/**
	 * Removes a leading "cdo:/" or a single leading "/" before splitting, so "cdo:/a/b" and "/a/b"
	 * both give ["a", "b"]. An empty path gives [""].
	 */
	private String[] splitPath(String imagePath) {
		String pathToSplit = imagePath;
		String stringToIgnore = CDO_PREFIX_PROTOCOL;
		if (imagePath.startsWith(stringToIgnore)) {
			pathToSplit = imagePath.substring(stringToIgnore.length());
		} else if (pathToSplit.startsWith(RESOURCE_SEPARATOR)) {
			pathToSplit = pathToSplit.replaceFirst(RESOURCE_SEPARATOR, ""); //$NON-NLS-1$
		}
		return pathToSplit.split(RESOURCE_SEPARATOR);
	}

	/**
	 * Get the selected remote image from the tree structure with the key path of the
	 * {@link RemoteImage}.
	 * 
	 * @param imagePath
	 *            the path of the remote image containing the key path (cdo-> /name ->
	 *            /remoteImage.png)
	 * @return the expected {@link RemoteImage}.
	 */
	public RemoteImage getSelectedRemoteImage(String imagePath) {
		RemoteImage selectedRemoteImage = null;
		RemoteItem currentItem = getRemoteRootFolder();
		String[] itemNames = splitPath(imagePath);
		// The walk stops once a name is missing. If it reaches an image before the names run out,
		// it stays on that image, so longer paths can still return it.
		for (int i = 0; i < itemNames.length && currentItem != null; i++) {
			String name = itemNames[i];
			if (currentItem instanceof RemoteFolder) {
				currentItem = ((RemoteFolder) currentItem).getItem(name);
			}
		}
		if (currentItem instanceof RemoteImage) {
			selectedRemoteImage = (RemoteImage) currentItem;
		}
		return selectedRemoteImage;
	}

	/**
	 * Get the remote item which can be a {@link RemoteFolder} or a {@link RemoteImage} contained in
	 * the tree structure.
	 * 
	 * @param itemPath
	 *            the itemPath of the remote image containing the key path (cdo-> /name ->
	 *            /remoteImage.png)
	 * @return the expected {@link RemoteItem}, note that if itemPath targets to an non-existent
	 *         {@link RemoteItem} this method will return null.
	 * 
	 */
	public RemoteItem getRemoteItem(String itemPath) {
		RemoteItem currentItem = getRemoteRootFolder();
		String[] itemNames = splitPath(itemPath);
		for (int i = 0; i < itemNames.length && currentItem != null; i++) {
			String name = itemNames[i];
			if (currentItem instanceof RemoteFolder) {
				currentItem = ((RemoteFolder) currentItem).getItem(name);
			}
		}

		RemoteItem itemFound = null;

		// The walk can stop early on an image, so the item's own path is compared with the
		// request, after matching its "cdo:/" and leading "/" form to itemPath, to reject partial
		// matches.
		if (currentItem != null) {
			String currentItemPath = currentItem.getStringPath();
			if (itemPath.startsWith(CDO_PREFIX_PROTOCOL) && !currentItemPath.startsWith(CDO_PREFIX_PROTOCOL)) {
				// For example, "/f/x.png" becomes "cdo:/f/x.png" so it can be compared with a
				// cdo-prefixed request.
				currentItemPath = CDO_PREFIX_PROTOCOL + currentItemPath.replaceFirst(RESOURCE_SEPARATOR, ""); //$NON-NLS-1$
			}
			if (!itemPath.startsWith(RESOURCE_SEPARATOR) && currentItemPath.startsWith(RESOURCE_SEPARATOR)) {
				currentItemPath = currentItemPath.replaceFirst(RESOURCE_SEPARATOR, ""); //$NON-NLS-1$
			}
			if (itemPath.equals(currentItemPath)) {
				itemFound = currentItem;
			}
		}

		return itemFound;
	}

	/**
	 * Obtain the expected remote item at the path given. If no item can be found, the expected
	 * branch is created, ending with a {@link RemoteImage} if isFile is set and the last name
	 * matches {@link ImageFiltersUtils#isSupportedImageFile(String)}.
	 * 
	 * @param itemPath
	 *            the itemPath of the remote image containing the key path (cdo-> /name ->
	 *            /remoteImage.png)
	 * @param isFile
	 *            specify if itemPath targets a {@link RemoteImage}.
	 * @return the expected remote item at the itemPath given. It can be a {@link RemoteFolder} or a
	 *         {@link RemoteImage} item.
	 */
	public RemoteItem createOrGetRemoteItem(String itemPath, boolean isFile) {
		RemoteItem item = getRemoteItem(itemPath);
		if (item == null) {
			item = getRemoteRootFolder();
			String[] itemNames = splitPath(itemPath);
			// Missing segments are created in memory only and nothing is written to the registry.
			// A segment is an image only if it is last, isFile is set and its extension is
			// supported; otherwise it becomes a folder.
			for (int i = 0; i < itemNames.length && item != null; i++) {
				String itemName = itemNames[i];
				if (item instanceof RemoteFolder) {
					RemoteFolder folder = (RemoteFolder) item;
					if (folder.getItem(itemName) == null) {
						if (isFile && i == itemNames.length - 1 && ImageFiltersUtils.isSupportedImageFile(itemName)) {
							// The key is rebuilt from the parent's path, so under "/f" the image
							// "x.png" gets "cdo:/f/x.png", and under the root, whose path is "",
							// "cdo:/x.png".
							String expectedPath = CDO_PREFIX_PROTOCOL + (folder.getStringPath() + RESOURCE_SEPARATOR + itemName).replaceFirst(RESOURCE_SEPARATOR, ""); //$NON-NLS-1$
							new RemoteImage(itemName, folder, expectedPath);
						} else {
							new RemoteFolder(itemName, folder);
						}
					}
					item = folder.getItem(itemName);
				}
			}
		}
		return item;
	}

	/**
	 * Obtain the {@link RemoteImageRegistry} for the current CDOTransaction, retrieving it lazily
	 * on first call.
	 * 
	 * @return the {@link RemoteImageRegistry}, or null if there is no CDOTransaction.
	 */
	public RemoteImageRegistry getRemoteImageRegistry() {
		// The lookup is tried only while the result is null, so a transaction with no registry is
		// queried again on every call.
		if (imageRegistry == null && cdoTransaction != null) {
			imageRegistry = RemoteImageRegistryService.INSTANCE.getRemoteImageRegistry(cdoTransaction);
		}
		return imageRegistry;
	}

	/**
	 * Delete the remote file which can be an image or an entire path according to his feature path.
	 * 
	 * @param remoteImageKeyPath
	 *            the feature path of the remote image or remote folder to be deleted.
	 */
	public void deleteImage(final String remoteImageKeyPath) {
		// The registry is changed inside a RecordingCommand, so the change goes through the
		// domain's command stack and can be undone.
		domain.getCommandStack().execute(new RecordingCommand(domain) {

			@Override
			protected void doExecute() {
				RemoteImageRegistryService.INSTANCE.deleteImage(URI.encodeFragment(remoteImageKeyPath, true), cdoTransaction);
			}
		});
		// The key is encoded the same way as in the registry call, so the listener's cached status
		// for that image is dropped.
		WorkspaceFileResourceChangeListener.getInstance().removeFileStatusAndURIFromMaps(URI.encodeFragment(remoteImageKeyPath, true));
	}

	/**
	 * Upload the given file as a remote image at the given key path.
	 * 
	 * @param remoteImageKeyPath
	 *            the path of the remote image containing the key path (cdo-> /remoteImage.png)
	 * @param file
	 *            the file which has to be uploaded with the {@link RemoteImageRegistry} containing
	 *            a relative path.
	 */
	public void uploadImage(final String remoteImageKeyPath, final File file) {
		domain.getCommandStack().execute(new RecordingCommand(domain) {

			@Override
			protected void doExecute() {
				try {
					// The stream is closed whether the upload succeeds or not. Failures are logged
					// with severity ERROR and are not rethrown.
					try (InputStream content = new FileInputStream(file)) {
						RemoteImageRegistryService.INSTANCE.uploadImage(URI.encodeFragment(remoteImageKeyPath, true), content, cdoTransaction);
					}
				} catch (IOException e) {
					CDOSiriusActivator.getDefault().getLog().log(new Status(IStatus.ERROR, CDOSiriusActivator.PLUGIN_ID, e.getLocalizedMessage(), e));
				}

			}
		});
		// Any earlier cached entry for this URI is removed first, so the getFileFromURI lookup
		// below records the uploaded content again.
		if (WorkspaceFileResourceChangeListener.getInstance().hasURIOfFile(URI.encodeFragment(remoteImageKeyPath, true))) {
			WorkspaceFileResourceChangeListener.getInstance().removeFileStatusAndURIFromMaps(URI.encodeFragment(remoteImageKeyPath, true));
		}
		WorkspaceFileResourceChangeListener.getInstance().getFileFromURI(URI.encodeFragment(remoteImageKeyPath, true));
	}

}
