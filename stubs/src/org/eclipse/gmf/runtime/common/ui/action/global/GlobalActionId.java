/* Stand-in for GMF's GlobalActionId (GMF is not served by any registry). */
package org.eclipse.gmf.runtime.common.ui.action.global;

/** The ids of the global actions. */
public final class GlobalActionId {

	/** Undo. */
	public static final String UNDO = "undo"; //$NON-NLS-1$

	private GlobalActionId() {
	}
}
