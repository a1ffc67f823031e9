package fr.brarivan.dsl.viewpoint.collab.api.branch;

import java.util.Optional;

import org.eclipse.emf.cdo.session.CDOSession;

/**
 * The branch selector of the CDO sessions. Every session works on the main branch unless a selector
 * is registered.
 */
public final class CDOBranchSelectorRegistry {

	private static volatile IBranchSelector branchSelector;

	private CDOBranchSelectorRegistry() {
	}

	/**
	 * Returns the branch selector of a session.
	 * 
	 * @param session
	 *            the CDO session
	 * @return the selector, or empty when none is registered
	 */
	public static Optional<IBranchSelector> getBranchSelector(CDOSession session) {
		// The session does not choose the selector: every session gets the registered one, or
		// empty.
		return Optional.ofNullable(branchSelector);
	}
}
