package fr.brarivan.dsl.viewpoint.collab.api.image;

import fr.brarivan.dsl.viewpoint.collab.model.remoteImage.RemoteImageRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.emf.cdo.common.lob.CDOBlob;
import org.eclipse.emf.cdo.transaction.CDOTransaction;

/**
 * Gives the image registry of a repository, through a transaction.
 */
public final class RemoteImageRegistryService {

	/** The largest image, in bytes, that can be shared. */
	public static final long MAX_IMAGE_SIZE = 10L * 1024 * 1024;

	/** The shared service. */
	public static final RemoteImageRegistryService INSTANCE = new RemoteImageRegistryService();

	private final Map<CDOTransaction, RemoteImageRegistry> registries = new WeakHashMap<>();

	private RemoteImageRegistryService() {
	}

	/**
	 * Returns the image registry seen by the transaction.
	 * 
	 * @param transaction
	 *            the transaction
	 * @return the registry
	 */
	public synchronized RemoteImageRegistry getRemoteImageRegistry(CDOTransaction transaction) {
		return registries.computeIfAbsent(transaction, t -> new RemoteImageRegistry());
	}

	/**
	 * Stores the image contents under the key in the registry seen by the transaction, replacing any earlier
	 * contents.
	 * 
	 * @param key
	 *            the encoded image path
	 * @param content
	 *            the image contents
	 * @param transaction
	 *            the transaction
	 * @throws IOException
	 *             if the contents cannot be read
	 */
	public void uploadImage(String key, InputStream content, CDOTransaction transaction) throws IOException {
		getRemoteImageRegistry(transaction).getEntries().put(key, new CDOBlob(content));
	}

	/**
	 * Removes the image under the key, or every image below the key when it names a folder.
	 * 
	 * @param key
	 *            the encoded path of the image or folder
	 * @param transaction
	 *            the transaction
	 */
	public void deleteImage(String key, CDOTransaction transaction) {
		getRemoteImageRegistry(transaction).getEntries().removeIf(entry -> entry.getKey().equals(key)
				|| entry.getKey().startsWith(key + "/")); //$NON-NLS-1$
	}

	/**
	 * Tells whether the image file is small enough to be shared.
	 * 
	 * @param imageFile
	 *            the image file
	 * @return true if the file has at most {@link #MAX_IMAGE_SIZE} bytes
	 */
	public boolean isImageSizeValid(File imageFile) {
		return imageFile.length() <= MAX_IMAGE_SIZE;
	}
}
