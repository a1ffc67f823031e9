/* Stand-in for CDO's CDOCommitInfoManager (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.commit;

import org.eclipse.emf.cdo.common.branch.CDOBranch;

/** Reads the commit history of a repository. */
public interface CDOCommitInfoManager {

	/**
	 * Hands the commits of the branch (null: all branches) made between the two time stamps,
	 * both included, to the handler, in time order.
	 */
	void getCommitInfos(CDOBranch branch, long startTime, long endTime, CDOCommitInfoHandler handler);

	/** Returns the commit of the time stamp, or null when there is none. */
	CDOCommitInfo getCommitInfo(long timeStamp);
}
