/* Stand-in for CDO's CDOViewInvalidationEvent (CDO is not served by any registry). */
package org.eclipse.emf.cdo.view;

import java.util.Map;
import java.util.Set;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.revision.delta.CDORevisionDelta;
import org.eclipse.net4j.util.event.IEvent;

/** Sent to the listeners of a view when objects of the view were changed by another commit. */
public interface CDOViewInvalidationEvent extends IEvent {

	/** Returns the objects that were changed and reloaded. */
	Set<CDOObject> getDirtyObjects();

	/** Returns the objects that were deleted. */
	Set<CDOObject> getDetachedObjects();

	/** Returns the changes of the changed objects, when known. */
	Map<CDOObject, CDORevisionDelta> getRevisionDeltas();
}
