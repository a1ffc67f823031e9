/*
 * Stand-in: the CDO client stand-in's commit info manager, which reads the repository server
 * stand-in's commit history.
 */
package stubs.cdo;

import java.io.Serializable;
import java.util.List;

import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfoHandler;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfoManager;

/** Asks the server for the commits of its repository. */
final class CommitInfoManager implements CDOCommitInfoManager {

	private final SessionImpl session;

	CommitInfoManager(SessionImpl session) {
		this.session = session;
	}

	/** The stand-in's repositories have a single branch, so the branch is not looked at. */
	@Override
	public void getCommitInfos(CDOBranch branch, long startTime, long endTime, CDOCommitInfoHandler handler) {
		@SuppressWarnings("unchecked")
		List<Serializable[]> commits = (List<Serializable[]>) session.getConnection().call("commitInfos", startTime, endTime); //$NON-NLS-1$
		for (Serializable[] commit : commits) {
			handler.handleCommitInfo(new CommitInfoImpl(commit, this));
		}
	}

	@Override
	public CDOCommitInfo getCommitInfo(long timeStamp) {
		CDOCommitInfo[] found = new CDOCommitInfo[1];
		getCommitInfos(null, timeStamp, timeStamp, commitInfo -> found[0] = commitInfo);
		return found[0];
	}
}
