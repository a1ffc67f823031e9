/* Stand-in for EMF Workspace's IWorkspaceCommandStack (not served by any registry). */
package org.eclipse.emf.workspace;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.emf.common.command.CommandStack;

/** A command stack whose commands are operations of the workbench's history. */
public interface IWorkspaceCommandStack extends CommandStack {

	/** Returns the undo context of the commands run on the stack. */
	IUndoContext getDefaultUndoContext();
}
