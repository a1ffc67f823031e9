package fr.brarivan.dsl.viewpoint.collab.api.image;

import fr.brarivan.dsl.viewpoint.collab.model.remoteImage.RemoteImageRegistry;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.emf.cdo.transaction.CDOTransaction;

/**
 * Gives the image registry of a repository, through a transaction.
 */
public final class RemoteImageRegistryService {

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
}
