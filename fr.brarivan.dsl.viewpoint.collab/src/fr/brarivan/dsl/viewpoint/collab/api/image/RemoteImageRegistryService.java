package fr.brarivan.dsl.viewpoint.collab.api.image;

import fr.brarivan.dsl.viewpoint.collab.model.remoteImage.RemoteImageRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.emf.cdo.common.lob.CDOBlob;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EcoreFactory;

import stubs.cdo.SessionImpl;

/**
 * Gives the image registry of a repository, through a transaction. The registry is stored in the repository
 * resource {@link #REGISTRY_RESOURCE_PATH}: one annotation whose details map each image path to the ID of the
 * blob that holds the image, in hexadecimal; the blobs themselves are stored in the repository when an image is
 * uploaded. Changes reach the repository with the transaction's next commit.
 */
public final class RemoteImageRegistryService {

	/** The largest image, in bytes, that can be shared. */
	public static final long MAX_IMAGE_SIZE = 10L * 1024 * 1024;

	/** The path of the repository resource that holds the registry. */
	public static final String REGISTRY_RESOURCE_PATH = "/.remoteImageRegistry"; //$NON-NLS-1$

	/** The source of the annotation that holds the registry in its resource. */
	public static final String REGISTRY_ANNOTATION_SOURCE = "remoteImageRegistry"; //$NON-NLS-1$

	/** The shared service. */
	public static final RemoteImageRegistryService INSTANCE = new RemoteImageRegistryService();

	/**
	 * One registry per transaction. Its key is weak, so an entry goes once the transaction is no
	 * longer referenced elsewhere.
	 */
	private final Map<CDOTransaction, RemoteImageRegistry> registries = new WeakHashMap<>();

	/** The blobs already read or written, by hexadecimal ID (an ID is the digest of the contents). */
	private final Map<String, CDOBlob> blobs = new HashMap<>();

	private RemoteImageRegistryService() {
	}

	/**
	 * Returns the image registry seen by the transaction, brought up to date with the repository.
	 * 
	 * @param transaction
	 *            the transaction
	 * @return the registry
	 */
	public synchronized RemoteImageRegistry getRemoteImageRegistry(CDOTransaction transaction) {
		// The same registry object is reused for a transaction and brought up to date in place, so
		// holders of it see the changes.
		RemoteImageRegistry registry = registries.computeIfAbsent(transaction, t -> new RemoteImageRegistry());
		EMap<String, String> stored = getStoredEntries(transaction, false);
		EMap<String, CDOBlob> entries = registry.getEntries();
		// An entry is dropped when the registry resource is gone or the stored ID differs from its
		// blob's, for example after another commit replaced the image. The loop below loads it
		// again.
		entries.removeIf(entry -> stored == null || !hexID(entry.getValue()).equals(stored.get(entry.getKey())));
		if (stored != null) {
			for (Map.Entry<String, String> entry : stored) {
				// Only keys missing from the registry are loaded, so unchanged images keep their
				// blob.
				if (!entries.containsKey(entry.getKey())) {
					try {
						// When the load fails, the key stays absent, and the next call tries it
						// again.
						entries.put(entry.getKey(), loadBlob(transaction, entry.getValue()));
					} catch (IOException | RuntimeException e) {
						// An image whose blob cannot be read is left out.
					}
				}
			}
		}
		return registry;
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
	 *             if the contents cannot be read or stored
	 */
	public synchronized void uploadImage(String key, InputStream content, CDOTransaction transaction) throws IOException {
		CDOBlob blob = new CDOBlob(content);
		((SessionImpl) transaction.getSession()).storeBlob(blob);
		// The ID is read once the session has stored the blob; it keys both the cache and the
		// stored entry.
		String id = hexID(blob);
		blobs.put(id, blob);
		// The first upload creates the registry resource. An existing ID under the same key is
		// replaced.
		getStoredEntries(transaction, true).put(key, id);
		// The sync already finds the blob in the cache; the put makes the entry hold this very
		// blob.
		getRemoteImageRegistry(transaction).getEntries().put(key, blob);
	}

	/**
	 * Removes the image under the key, or every image below the key when it names a folder.
	 * 
	 * @param key
	 *            the encoded path of the image or folder
	 * @param transaction
	 *            the transaction
	 */
	public synchronized void deleteImage(String key, CDOTransaction transaction) {
		EMap<String, String> stored = getStoredEntries(transaction, false);
		if (stored != null) {
			// This removes the key itself and the paths below it. With key "a", "a" and "a/b.png"
			// go, while "ab.png" stays.
			stored.removeIf(entry -> entry.getKey().equals(key) || entry.getKey().startsWith(key + "/")); //$NON-NLS-1$
		}
		// The resync drops the removed keys from the registry as well.
		getRemoteImageRegistry(transaction);
	}

	/**
	 * Tells whether the image file is small enough to be shared.
	 * 
	 * @param imageFile
	 *            the image file
	 * @return true if the file has at most {@link #MAX_IMAGE_SIZE} bytes
	 */
	public boolean isImageSizeValid(File imageFile) {
		// MAX_IMAGE_SIZE is 10 × 1024 × 1024 = 10,485,760 bytes, and a file of exactly that size
		// passes. File.length() gives 0 for a file that does not exist.
		return imageFile.length() <= MAX_IMAGE_SIZE;
	}

	/** Returns the stored image paths and blob IDs, creating the registry resource if asked; null if there is none. */
	private static EMap<String, String> getStoredEntries(CDOTransaction transaction, boolean create) {
		// Without create, hasResource is checked first, so getOrCreateResource never makes the
		// resource.
		if (!create && !transaction.hasResource(REGISTRY_RESOURCE_PATH)) {
			return null;
		}
		CDOResource resource = transaction.getOrCreateResource(REGISTRY_RESOURCE_PATH);
		// An empty resource holds no registry yet; the annotation is added only when create is
		// asked for.
		if (resource.getContents().isEmpty()) {
			if (!create) {
				return null;
			}
			EAnnotation annotation = EcoreFactory.eINSTANCE.createEAnnotation();
			annotation.setSource(REGISTRY_ANNOTATION_SOURCE);
			resource.getContents().add(annotation);
		}
		// The first root is taken as the registry annotation; the cast throws if another object
		// comes first.
		return ((EAnnotation) resource.getContents().get(0)).getDetails();
	}

	private CDOBlob loadBlob(CDOTransaction transaction, String id) throws IOException {
		// An ID is the digest of the contents, so a cached blob under that ID has the same
		// contents and is reused.
		CDOBlob blob = blobs.get(id);
		if (blob == null) {
			// parseHex throws IllegalArgumentException on a malformed ID; getRemoteImageRegistry
			// catches it and leaves the image out.
			blob = ((SessionImpl) transaction.getSession()).loadBlob(HexFormat.of().parseHex(id));
			blobs.put(id, blob);
		}
		return blob;
	}

	private static String hexID(CDOBlob blob) {
		// The hexadecimal is lower case with two digits per byte: bytes 0x0A and 0xFF give "0aff".
		return HexFormat.of().formatHex(blob.getID());
	}
}
