/*
 * Stand-in: a transaction of the CDO client stand-in.
 */
package stubs.cdo;

import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;

/** A transaction of a session. */
public final class TransactionImpl implements CDOTransaction {

	private final SessionImpl session;

	private boolean closed;

	TransactionImpl(SessionImpl session) {
		this.session = session;
	}

	@Override
	public CDOSession getSession() {
		return session;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isClosed() {
		return closed || session.isClosed();
	}

	@Override
	public void close() {
		closed = true;
		session.transactionClosed(this);
	}
}
