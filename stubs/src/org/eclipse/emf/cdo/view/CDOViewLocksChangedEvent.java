/* Stand-in for CDO's lock change event of a view (CDO is not served by any registry). */
package org.eclipse.emf.cdo.view;

import java.util.Set;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.net4j.util.event.IEvent;

/** Sent to a view's listeners when a session takes or releases locks on objects of the view. */
public interface CDOViewLocksChangedEvent extends IEvent {

	/** Returns the objects of the view that are locked now and were not before. */
	Set<CDOObject> getLockedObjects();

	/** Returns the objects of the view that were locked and are not any more. */
	Set<CDOObject> getUnlockedObjects();
}
