/* Stand-in for Sirius' ResourceSetSync (Sirius is not served by any registry). */
package org.eclipse.sirius.common.tools.api.resource;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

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

	private ResourceSetSync() {
	}

	/** Returns the synchronizer of the domain, installing it the first time. */
	public static synchronized ResourceSetSync getOrInstallResourceSetSync(TransactionalEditingDomain domain) {
		return SYNCS.computeIfAbsent(domain, d -> new ResourceSetSync());
	}

	/** Records the new statuses of the resources. */
	public synchronized void statusesChanged(Collection<ResourceSyncClient.ResourceStatusChange> changes) {
		for (ResourceSyncClient.ResourceStatusChange change : changes) {
			statuses.put(change.getResource(), change.getNewStatus());
		}
	}
}
