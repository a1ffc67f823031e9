/* Stand-in for Sirius' ResourceSyncClient (Sirius is not served by any registry). */
package org.eclipse.sirius.common.tools.api.resource;

import java.util.Collection;

import org.eclipse.emf.ecore.resource.Resource;

/** What is told of the changes of the synchronization statuses of resources. */
public interface ResourceSyncClient {

	/** Told of the new statuses of resources. */
	void statusesChanged(Collection<ResourceStatusChange> changes);

	/** A change of a resource's synchronization status. */
	class ResourceStatusChange {

		private final Resource resource;

		private final ResourceSetSync.ResourceStatus newStatus;

		private final ResourceSetSync.ResourceStatus oldStatus;

		/** The resource went from the old status to the new one. */
		public ResourceStatusChange(Resource resource, ResourceSetSync.ResourceStatus newStatus,
				ResourceSetSync.ResourceStatus oldStatus) {
			this.resource = resource;
			this.newStatus = newStatus;
			this.oldStatus = oldStatus;
		}

		/** Returns the resource. */
		public Resource getResource() {
			return resource;
		}

		/** Returns the new status. */
		public ResourceSetSync.ResourceStatus getNewStatus() {
			return newStatus;
		}
	}
}
