/*
 * Presents a group of CDO commit infos as a single commit info. The delegates live in a TreeSet in
 * their natural order, so adding one that compares equal to a member has no effect. Branch, user,
 * comment, manager and previous timestamp come from the first delegate, and the timestamp comes
 * from the last. Change-set members and the other commit queries throw
 * UnsupportedOperationException, so callers may use only the supported getters.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.branch.CDOBranchPoint;
import org.eclipse.emf.cdo.common.commit.CDOChangeKind;
import org.eclipse.emf.cdo.common.commit.CDOChangeSetData;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfoManager;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.model.CDOPackageUnit;
import org.eclipse.emf.cdo.common.revision.CDOIDAndVersion;
import org.eclipse.emf.cdo.common.revision.CDORevisionKey;

public class MultiCDOCommitInfo implements CDOCommitInfo {

	/**
	 * Never reassigned; first and last are the two ends of the natural order.
	 */
	private SortedSet<CDOCommitInfo> delegates;

	public MultiCDOCommitInfo(CDOCommitInfo delegate) {
		this(Collections.singletonList(delegate));
	}

	public MultiCDOCommitInfo(Collection<CDOCommitInfo> delegates) {
		this.delegates = new TreeSet<CDOCommitInfo>(delegates);
	}

	public void addCDOCommitInfo(CDOCommitInfo commitInfo) {
		delegates.add(commitInfo);
	}

	/**
	 * Returns a fresh list in sort order; changing that list leaves the group unchanged.
	 */
	public List<CDOCommitInfo> getSubCDOCommitInfo() {
		return new ArrayList<>(delegates);
	}

	@Override
	public CDOBranch getBranch() {
		// An empty group gives null here, while getters that call first or last throw
		// NoSuchElementException instead.
		return delegates.stream().findFirst().map(CDOBranchPoint::getBranch).orElse(null);
	}

	@Override
	public long getTimeStamp() {
		// Read from the last delegate in sort order, while getPreviousTimeStamp reads the first.
		return delegates.last().getTimeStamp();
	}

	@Override
	public List<CDOPackageUnit> getNewPackageUnits() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isEmpty() {
		throw new UnsupportedOperationException();
	}

	@Override
	public CDOChangeSetData copy() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void merge(CDOChangeSetData changeSetData) {
		throw new UnsupportedOperationException();

	}

	@Override
	public List<CDOIDAndVersion> getNewObjects() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CDORevisionKey> getChangedObjects() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CDOIDAndVersion> getDetachedObjects() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<CDOID, CDOChangeKind> getChangeKinds() {
		throw new UnsupportedOperationException();
	}

	@Override
	public CDOChangeKind getChangeKind(CDOID id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public CDOCommitInfoManager getCommitInfoManager() {
		return delegates.first().getCommitInfoManager();
	}

	@Override
	public long getPreviousTimeStamp() {
		return delegates.first().getPreviousTimeStamp();
	}

	@Override
	public CDOCommitInfo getPreviousCommitInfo() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getUserID() {
		return delegates.stream().findFirst().map(CDOCommitInfo::getUserID).orElse(null);
	}

	@Override
	public String getComment() {
		return delegates.stream().findFirst().map(CDOCommitInfo::getComment).orElse(null);
	}

	@Override
	public CDOBranchPoint getMergeSource() {
		throw new UnsupportedOperationException();
	}

	@Override
	public CDOCommitInfo getMergedCommitInfo() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isInitialCommit() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isCommitDataLoaded() {
		throw new UnsupportedOperationException();
	}

}
