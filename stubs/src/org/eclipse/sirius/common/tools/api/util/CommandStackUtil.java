/* Stand-in for Sirius' CommandStackUtil (Sirius is not served by any registry). */
package org.eclipse.sirius.common.tools.api.util;

import org.eclipse.emf.common.command.CommandStack;

/** Command stack helpers. */
public final class CommandStackUtil {

	private CommandStackUtil() {
	}

	/** Empties the undo and redo history of the stack. */
	public static void flushOperations(CommandStack commandStack) {
		commandStack.flush();
	}
}
