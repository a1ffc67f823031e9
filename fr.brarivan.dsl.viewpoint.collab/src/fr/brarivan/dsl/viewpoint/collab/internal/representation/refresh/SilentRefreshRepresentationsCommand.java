package fr.brarivan.dsl.viewpoint.collab.internal.representation.refresh;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.sirius.business.api.dialect.DialectManager;
import org.eclipse.sirius.viewpoint.DRepresentation;

/**
 * Refreshes representations without asking anything of the user; the command cannot be undone, so
 * that a refresh caused by the changes of others is not offered as the user's own.
 */
public class SilentRefreshRepresentationsCommand extends RecordingCommand {

	private final IProgressMonitor monitor;

	private final DRepresentation[] representations;

	/**
	 * Creates the command.
	 * 
	 * @param domain
	 *            the editing domain of the representations
	 * @param monitor
	 *            the progress monitor
	 * @param representations
	 *            the representations to refresh
	 */
	public SilentRefreshRepresentationsCommand(TransactionalEditingDomain domain, IProgressMonitor monitor, DRepresentation[] representations) {
		super(domain, "Refresh representations"); //$NON-NLS-1$
		this.monitor = monitor;
		this.representations = representations;
	}

	@Override
	protected void doExecute() {
		for (DRepresentation representation : representations) {
			// Null entries and proxies are skipped, not refreshed.
			if (representation != null && !representation.eIsProxy()) {
				DialectManager.INSTANCE.refresh(representation, monitor);
			}
		}
	}

	@Override
	public boolean canUndo() {
		// Refused so that an undo never reverts a refresh.
		return false;
	}
}
