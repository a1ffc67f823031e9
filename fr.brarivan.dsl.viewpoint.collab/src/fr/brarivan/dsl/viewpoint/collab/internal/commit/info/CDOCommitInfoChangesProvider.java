package fr.brarivan.dsl.viewpoint.collab.internal.commit.info;

import fr.brarivan.dsl.viewpoint.collab.api.commit.info.CDOCommitInfoChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.revision.CDOIDAndVersion;
import org.eclipse.emf.cdo.common.revision.CDORevisionKey;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;

/**
 * Computes the objects that a list of commits created, modified and deleted, and counts them. The
 * objects are looked up in the open views of the session: objects that no open view holds, such as
 * deleted ones, are counted but give no change.
 */
public class CDOCommitInfoChangesProvider {

	private List<CDOCommitInfo> commitInfos;

	private CDOSession session;

	private int objectsAttached;

	private int objectsChanged;

	private int objectsDetached;

	/**
	 * Creates a provider.
	 *
	 * @param commitInfos
	 *            the commits, in any order
	 * @param session
	 *            the session whose views hold the objects
	 */
	public CDOCommitInfoChangesProvider(List<CDOCommitInfo> commitInfos, CDOSession session) {
		// Copied, so later changes to the caller's list do not affect the provider.
		this.commitInfos = new ArrayList<>(commitInfos);
		this.session = session;
	}

	/**
	 * Computes the changes of the commits, taken in time order: an object keeps the first kind of
	 * change the commits made to it, unless a later commit deleted it.
	 *
	 * @param computeRepresentations
	 *            whether the representations whose target changed are added, as modified
	 * @return the changes, one by object
	 */
	public Set<CDOCommitInfoChange> getChanges(boolean computeRepresentations) {
		// Reset on each call, so the counts describe only the latest computation.
		objectsAttached = 0;
		objectsChanged = 0;
		objectsDetached = 0;
		List<CDOCommitInfo> sorted = new ArrayList<>(commitInfos);
		// The first-kind rule below depends on this order: for an object created and then
		// modified, the creating commit must come first so that the object stays CREATED.
		Collections.sort(sorted);
		Map<CDOID, CDOCommitInfoChange.Kind> kinds = new LinkedHashMap<>();
		for (CDOCommitInfo commitInfo : sorted) {
			for (CDOIDAndVersion created : commitInfo.getNewObjects()) {
				// The counts are per occurrence, not per object: an object modified in 3 commits
				// adds 3 to objectsChanged but gives one change.
				objectsAttached++;
				kinds.putIfAbsent(created.getID(), CDOCommitInfoChange.Kind.CREATED);
			}
			for (CDORevisionKey changed : commitInfo.getChangedObjects()) {
				objectsChanged++;
				kinds.putIfAbsent(changed.getID(), CDOCommitInfoChange.Kind.MODIFIED);
			}
			for (CDOIDAndVersion detached : commitInfo.getDetachedObjects()) {
				objectsDetached++;
				// put rather than putIfAbsent, so a deletion overrides an earlier kind. An object
				// created and later deleted gives DELETED, and a later modification does not
				// override it. The map keeps the position of the object's first occurrence.
				kinds.put(detached.getID(), CDOCommitInfoChange.Kind.DELETED);
			}
		}
		Set<CDOCommitInfoChange> changes = new LinkedHashSet<>();
		kinds.forEach((id, kind) -> {
			CDOObject object = getObject(id);
			// Objects that no open view holds are dropped here, although they were counted above.
			if (object != null) {
				changes.add(new CDOCommitInfoChange(object, kind));
			}
		});
		if (computeRepresentations) {
			changes.addAll(getModifiedRepresentations(changes));
		}
		return changes;
	}

	private CDOObject getObject(CDOID id) {
		for (CDOView view : session.getViews()) {
			// Closed views are skipped; the first open view, in getViews order, that holds the
			// object wins.
			CDOObject object = view.isClosed() ? null : view.getObject(id);
			if (object != null) {
				return object;
			}
		}
		return null;
	}

	/** The representation descriptors of the open views whose target is a changed object. */
	private Set<CDOCommitInfoChange> getModifiedRepresentations(Set<CDOCommitInfoChange> changes) {
		// The changed objects are converted to EObject form so they can be compared with the
		// descriptors' targets.
		Set<EObject> targets = changes.stream().map(change -> CDOUtil.getEObject(change.getCdoObject()))
				.collect(Collectors.toSet());
		Set<CDOCommitInfoChange> representations = new LinkedHashSet<>();
		for (CDOView view : session.getViews()) {
			// The loop runs over a copy, so resources added to the set during the walk do not
			// disturb it.
			for (Resource resource : new ArrayList<>(view.getResourceSet().getResources())) {
				for (TreeIterator<EObject> contents = resource.getAllContents(); contents.hasNext();) {
					EObject object = contents.next();
					if (object instanceof DRepresentationDescriptor
							&& targets.contains(((DRepresentationDescriptor) object).getTarget())
							&& CDOUtil.isCDOObject(object)) {
						// Descriptors are gathered from every open view, not only the view that
						// holds the changed object.
						representations.add(
								new CDOCommitInfoChange(CDOUtil.getCDOObject(object), CDOCommitInfoChange.Kind.MODIFIED));
					}
				}
			}
		}
		return representations;
	}

	/**
	 * Returns how many objects the commits created, as of the last {@link #getChanges(boolean)}.
	 *
	 * @return the count
	 */
	public int getObjectsAttached() {
		return objectsAttached;
	}

	/**
	 * Returns how many objects the commits modified, as of the last {@link #getChanges(boolean)}.
	 *
	 * @return the count
	 */
	public int getObjectsChanged() {
		return objectsChanged;
	}

	/**
	 * Returns how many objects the commits deleted, as of the last {@link #getChanges(boolean)}.
	 *
	 * @return the count
	 */
	public int getObjectsDetached() {
		return objectsDetached;
	}

	/**
	 * Releases the commits and the session.
	 */
	public void dispose() {
		// Only releases the references; the session is not closed here.
		commitInfos = Collections.emptyList();
		session = null;
	}
}
