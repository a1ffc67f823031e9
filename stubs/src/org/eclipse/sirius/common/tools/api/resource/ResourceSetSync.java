/* Stand-in for Sirius' ResourceSetSync (Sirius is not served by any registry). */
package org.eclipse.sirius.common.tools.api.resource;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/** Keeps the synchronization status of the resources of an editing domain. */
public final class ResourceSetSync {

	/** The synchronization status of a resource. */
	public enum ResourceStatus {
		/** In line with its storage. */
		SYNC,
		/** Not known. */
		UNKNOWN
	}

	private static final Map<TransactionalEditingDomain, ResourceSetSync> SYNCS = new WeakHashMap<>();

	private final Map<Resource, ResourceStatus> statuses = new WeakHashMap<>();

	private final List<ResourceSyncClient> clients = new CopyOnWriteArrayList<>();

	private ResourceSetSync() {
	}

	/** Returns the synchronizer of the domain, installing it the first time. */
	public static synchronized ResourceSetSync getOrInstallResourceSetSync(TransactionalEditingDomain domain) {
		// Unlike Sirius, this stub never listens to the domain, so statuses change only through
		// statusesChanged.
		return SYNCS.computeIfAbsent(domain, d -> new ResourceSetSync());
	}

	/** Tells the client of the later changes of statuses. */
	public void registerClient(ResourceSyncClient client) {
		clients.add(client);
	}

	/** Stops telling the client. */
	public void unregisterClient(ResourceSyncClient client) {
		clients.remove(client);
	}

	/** Records the new statuses of the resources, and tells the clients. */
	public synchronized void statusesChanged(Collection<ResourceSyncClient.ResourceStatusChange> changes) {
		for (ResourceSyncClient.ResourceStatusChange change : changes) {
			statuses.put(change.getResource(), change.getNewStatus());
		}
		clients.forEach(client -> client.statusesChanged(changes));
	}
}
