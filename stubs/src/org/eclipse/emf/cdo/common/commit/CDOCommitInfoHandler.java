/* Stand-in for CDO's CDOCommitInfoHandler (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.commit;

/** Receives commit infos, one by one. */
public interface CDOCommitInfoHandler {

	/** Handles one commit info. */
	void handleCommitInfo(CDOCommitInfo commitInfo);
}
