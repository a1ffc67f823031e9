/*
 * Stand-in: a commit of the CDO client stand-in, as returned by a commit, sent to session listeners
 * and read from the repository's history.
 */
package stubs.cdo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import org.eclipse.emf.cdo.session.CDOSessionInvalidationEvent;

/** User, time stamps, comment and touched objects of a commit. */
final class CommitInfoImpl implements CDOSessionInvalidationEvent {

	/** The only branch of the stand-in's repositories. */
	static final CDOBranch MAIN_BRANCH = new CDOBranch() {
		@Override
		public String toString() {
			return "MAIN"; //$NON-NLS-1$
		}
	};

	private final Serializable[] commit;

	private final CDOCommitInfoManager manager;

	/** Wraps a commit as the server describes it: user, time stamp, comment, previous time stamp, … */
	CommitInfoImpl(Serializable[] commit) {
		this(commit, null);
	}

	/**
	 * Wraps a commit of the server's history: user, time stamp, comment, previous time stamp, new,
	 * changed and detached paths, then the IDs of the new, changed and detached objects.
	 */
	CommitInfoImpl(Serializable[] commit, CDOCommitInfoManager manager) {
		this.commit = commit;
		this.manager = manager;
	}

	@Override
	public String getUserID() {
		return (String) commit[0];
	}

	@Override
	public long getTimeStamp() {
		return (Long) commit[1];
	}

	@Override
	public String getComment() {
		return (String) commit[2];
	}

	@Override
	public long getPreviousTimeStamp() {
		return (Long) commit[3];
	}

	@SuppressWarnings("unchecked")
	private List<CDOID> ids(int index) {
		if (commit.length <= index || commit[index] == null) {
			return Collections.emptyList();
		}
		return ((List<String>) commit[index]).stream().map(ObjectID::new).collect(Collectors.toList());
	}

	@Override
	public CDOBranch getBranch() {
		return MAIN_BRANCH;
	}

	@Override
	public boolean isEmpty() {
		return getChangeKinds().isEmpty();
	}

	/** Commit infos are read-only: the copy is the commit info itself. */
	@Override
	public CDOChangeSetData copy() {
		return this;
	}

	/** Commit infos are read-only. */
	@Override
	public void merge(CDOChangeSetData changeSetData) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CDOIDAndVersion> getNewObjects() {
		return ids(7).stream().map(id -> (CDOIDAndVersion) () -> id).collect(Collectors.toList());
	}

	@Override
	public List<CDORevisionKey> getChangedObjects() {
		return ids(8).stream().map(id -> (CDORevisionKey) () -> id).collect(Collectors.toList());
	}

	@Override
	public List<CDOIDAndVersion> getDetachedObjects() {
		return ids(9).stream().map(id -> (CDOIDAndVersion) () -> id).collect(Collectors.toList());
	}

	@Override
	public Map<CDOID, CDOChangeKind> getChangeKinds() {
		Map<CDOID, CDOChangeKind> kinds = new LinkedHashMap<>();
		ids(7).forEach(id -> kinds.put(id, CDOChangeKind.NEW));
		ids(8).forEach(id -> kinds.put(id, CDOChangeKind.CHANGED));
		ids(9).forEach(id -> kinds.put(id, CDOChangeKind.DETACHED));
		return kinds;
	}

	@Override
	public CDOChangeKind getChangeKind(CDOID id) {
		return getChangeKinds().get(id);
	}

	@Override
	public List<CDOPackageUnit> getNewPackageUnits() {
		return new ArrayList<>();
	}

	@Override
	public CDOCommitInfoManager getCommitInfoManager() {
		return manager;
	}

	@Override
	public CDOCommitInfo getPreviousCommitInfo() {
		return manager == null || isInitialCommit() ? null : manager.getCommitInfo(getPreviousTimeStamp());
	}

	/** The stand-in has no merges. */
	@Override
	public CDOBranchPoint getMergeSource() {
		return null;
	}

	/** The stand-in has no merges. */
	@Override
	public CDOCommitInfo getMergedCommitInfo() {
		return null;
	}

	@Override
	public boolean isInitialCommit() {
		return getPreviousTimeStamp() == 0;
	}

	/** The touched objects come with the commit. */
	@Override
	public boolean isCommitDataLoaded() {
		return true;
	}

	@Override
	public String toString() {
		return getUserID() + "@" + getTimeStamp() + ": " + getComment(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
