/* Stand-in for CDO's CDOCommitInfo (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.commit;

/** What a commit was: who, when, why. */
public interface CDOCommitInfo {

	/** Returns the user who committed. */
	String getUserID();

	/** Returns the time stamp of the commit. */
	long getTimeStamp();

	/** Returns the time stamp of the commit before it in the repository. */
	long getPreviousTimeStamp();

	/** Returns the comment of the commit. */
	String getComment();
}
