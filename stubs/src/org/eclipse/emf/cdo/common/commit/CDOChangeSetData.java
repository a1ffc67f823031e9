/* Stand-in for CDO's CDOChangeSetData (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.commit;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.revision.CDOIDAndVersion;
import org.eclipse.emf.cdo.common.revision.CDORevisionKey;

/** The objects a change set creates, changes and deletes. */
public interface CDOChangeSetData {

	/** Tells whether the change set touches no object. */
	boolean isEmpty();

	/** Returns a copy of the change set. */
	CDOChangeSetData copy();

	/** Adds the changes of another change set to this one. */
	void merge(CDOChangeSetData changeSetData);

	/** Returns the created objects. */
	List<CDOIDAndVersion> getNewObjects();

	/** Returns the changed objects. */
	List<CDORevisionKey> getChangedObjects();

	/** Returns the deleted objects. */
	List<CDOIDAndVersion> getDetachedObjects();

	/** Returns what the change set did to each object it touches. */
	Map<CDOID, CDOChangeKind> getChangeKinds();

	/** Returns what the change set did to the object, or null when it did not touch it. */
	CDOChangeKind getChangeKind(CDOID id);
}
