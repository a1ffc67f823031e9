package fr.brarivan.dsl.viewpoint.collab.api.commands;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;

import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Throws away the uncommitted changes of a transaction: rolls it back and releases the implicit
 * locks its changes took.
 */
public class RollbackCommand extends RecordingCommand {

	private final CDOTransaction transaction;

	/**
	 * Creates the command.
	 * 
	 * @param domain
	 *            the editing domain of the session holding the transaction's resources
	 * @param transaction
	 *            the transaction to roll back
	 */
	public RollbackCommand(TransactionalEditingDomain domain, CDOTransaction transaction) {
		super(domain);
		this.transaction = transaction;
	}

	@Override
	protected void doExecute() {
		// The changes are discarded before their implicit locks are released, so no uncommitted
		// change is left in the transaction without its lock.
		transaction.rollback();
		CDOLockManager.INSTANCE.releaseAllImplicitLocksAcquiredByTransaction(transaction);
	}
}
