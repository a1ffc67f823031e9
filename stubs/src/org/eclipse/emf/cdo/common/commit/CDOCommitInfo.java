/* Stand-in for CDO's CDOCommitInfo (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.commit;

import java.util.List;

import org.eclipse.emf.cdo.common.branch.CDOBranchPoint;
import org.eclipse.emf.cdo.common.model.CDOPackageUnit;

/** What a commit was: who, when, why, and the objects it created, changed and deleted. */
public interface CDOCommitInfo extends CDOBranchPoint, CDOChangeSetData {

	/** Returns the user who committed. */
	String getUserID();

	/** Returns the time stamp of the commit before it in the repository. */
	long getPreviousTimeStamp();

	/** Returns the comment of the commit. */
	String getComment();

	/** Returns the packages the commit registered. */
	List<CDOPackageUnit> getNewPackageUnits();

	/** Returns the manager the commit info comes from, or null. */
	CDOCommitInfoManager getCommitInfoManager();

	/** Returns the commit before it, or null for the first one. */
	CDOCommitInfo getPreviousCommitInfo();

	/** Returns where the commit merged changes from, or null when it merged none. */
	CDOBranchPoint getMergeSource();

	/** Returns the commit the changes were merged from, or null. */
	CDOCommitInfo getMergedCommitInfo();

	/** Tells whether this is the first commit of the repository. */
	boolean isInitialCommit();

	/** Tells whether the changed objects of the commit are known. */
	boolean isCommitDataLoaded();
}
