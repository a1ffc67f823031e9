/* Stand-in for EMF Workspace's WorkspaceCommandStackImpl (not served by any registry). */
package org.eclipse.emf.workspace.impl;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.workspace.IWorkspaceCommandStack;

/** A command stack with its own undo context. */
public class WorkspaceCommandStackImpl extends BasicCommandStack implements IWorkspaceCommandStack {

	private final IUndoContext defaultUndoContext = new ObjectUndoContext(this, "Editing domain"); //$NON-NLS-1$

	@Override
	public IUndoContext getDefaultUndoContext() {
		return defaultUndoContext;
	}
}
