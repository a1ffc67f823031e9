package fr.brarivan.dsl.viewpoint.collab.api.branch;

import org.eclipse.emf.cdo.session.CDOSession;

/**
 * Chooses the branch a CDO session works on.
 */
public interface IBranchSelector {

	/**
	 * Returns the path of the branch to use.
	 * 
	 * @param session
	 *            the CDO session
	 * @return the branch path, or null for the main branch
	 */
	String getBranchToUse(CDOSession session);
}
