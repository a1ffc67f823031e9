/* Stand-in for EMF Transaction's RecordingCommand (not served by any registry). */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.AbstractCommand;

/** A command whose work is written in {@link #doExecute()}; it runs on the domain's command stack. */
public abstract class RecordingCommand extends AbstractCommand {

	private final TransactionalEditingDomain domain;

	/** Creates a command for the domain. */
	public RecordingCommand(TransactionalEditingDomain domain) {
		this(domain, null);
	}

	/** Creates a labelled command for the domain. */
	public RecordingCommand(TransactionalEditingDomain domain, String label) {
		super(label);
		this.domain = domain;
	}

	/** Does the work of the command. */
	protected abstract void doExecute();

	@Override
	protected boolean prepare() {
		return domain != null;
	}

	@Override
	public void execute() {
		doExecute();
	}

	/**
	 * Never undoable here; EMF's records changes to undo them.
	 */
	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public void redo() {
		doExecute();
	}
}
