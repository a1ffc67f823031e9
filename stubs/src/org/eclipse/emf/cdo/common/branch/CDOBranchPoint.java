/* Stand-in for CDO's CDOBranchPoint (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.branch;

/** A point in time on a branch; points are ordered by time. */
public interface CDOBranchPoint extends Comparable<CDOBranchPoint> {

	/** Returns the branch of the point. */
	CDOBranch getBranch();

	/** Returns the time stamp of the point. */
	long getTimeStamp();

	/** Orders the points by time stamp. */
	@Override
	default int compareTo(CDOBranchPoint other) {
		return Long.compare(getTimeStamp(), other.getTimeStamp());
	}
}
