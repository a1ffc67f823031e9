/* Stand-in for GMF's GlobalAction (GMF is not served by any registry). */
package org.eclipse.gmf.runtime.common.ui.action.global;

import org.eclipse.jface.action.Action;

/** An action of a part that answers a global action id. */
public class GlobalAction extends Action {
}
