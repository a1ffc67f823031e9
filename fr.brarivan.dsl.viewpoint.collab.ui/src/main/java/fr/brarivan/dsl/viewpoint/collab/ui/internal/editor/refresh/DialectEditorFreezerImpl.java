package fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockListenerJob;
import fr.brarivan.dsl.viewpoint.collab.internal.lock.FrozenNotificationJob;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.gmf.runtime.common.ui.util.PartListenerAdapter;
import org.eclipse.sirius.business.api.session.SessionListener;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.LockStatus;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.eclipse.sirius.ui.business.api.dialect.DialectEditor;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Implementation of a {@link DialectEditorFreezer}.
 * 
 */
public class DialectEditorFreezerImpl extends PartListenerAdapter implements DialectEditorFreezer, IPartListener {

	private DialectEditorRefresher dialectEditorRefresher;

	private DialectEditor dialectEditor;

	private boolean isFrozen;

	/**
	 * Default constructor.
	 * 
	 * @param dialectEditorRefresher
	 *            the Dialect Editor refresher
	 * @param dialectEditor
	 *            the Dialect editor
	 */
	public DialectEditorFreezerImpl(DialectEditorRefresher dialectEditorRefresher, DialectEditor dialectEditor) {
		super();

		this.dialectEditorRefresher = dialectEditorRefresher;
		this.dialectEditor = dialectEditor;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh.DialectEditorFreezer#freeze()
	 */
	@Override
	public void freeze() {
		// A second call while already frozen skips locking, waiting and listener registration, but
		// still re-sends the frozen notification below.
		if (!isFrozen()) {
			// Freeze the dialect editor.
			// ..locks its representation and impacted model elements,
			DRepresentation dRepresentation = this.dialectEditor.getRepresentation();
			this.notifyPermissionAuthority(true, dRepresentation);

			// ..waits until the current refresh operation is finished
			// No refresh already under way runs past the freeze.
			waitForLockListenerJobs();

			// Listen to the dialect editor close
			this.dialectEditor.getSite().getPage().addPartListener(this);

			// Set only after the join returns, so isFrozen() stays false while waiting.
			this.isFrozen = true;
		}

		// Notify the dialect editor as frozen to disable all external
		// operations.
		this.notifyDialectEditor(true);
	}

	/**
	 * Blocks the caller until every job of the lock listener family has finished. Cancellation or
	 * interruption is only logged.
	 */
	private void waitForLockListenerJobs() {
		try {
			Job.getJobManager().join(CDOLockListenerJob.FAMILY, new NullProgressMonitor());
		} catch (final OperationCanceledException e) {
			CDOSiriusUIActivator.getDefault().log(IStatus.WARNING, e.getLocalizedMessage(), e);
		} catch (final InterruptedException e) {
			CDOSiriusUIActivator.getDefault().log(IStatus.WARNING, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh.DialectEditorFreezer#unfreeze()
	 */
	@Override
	public void unfreeze() {
		if (this.isFrozen) {
			// Unfreeze the dialect editor.
			// ..unlocks its representation and impacted model elements,
			DRepresentation dRepresentation = this.dialectEditor.getRepresentation();
			// The unlock runs in a scheduled job, awaited so that notifyDialectEditor below reads
			// the lock status after it.
			this.notifyPermissionAuthority(false, dRepresentation);
			waitForLockListenerJobs();

			// Notify the dialect editor as unfrozen to enable all external
			// operations.
			this.notifyDialectEditor(false);

			// Refresh the dialect editor
			this.dialectEditorRefresher.refreshDialectEditorInput(true);

			// Stop listening to the dialect editor close
			this.dialectEditor.getSite().getPage().removePartListener(this);

			this.isFrozen = false;
		}
	}

	/**
	 * Notifies locks/unlocks notifications to the Dialect editor.
	 * 
	 * @param locked
	 *            <code>true</code> for locks, <code>false</code> for unlocks
	 */
	private void notifyDialectEditor(boolean locked) {
		// Editors that are not SessionListeners get no notification; the representation is still
		// locked or unlocked.
		if (this.dialectEditor instanceof SessionListener) {
			SessionListener sessionListener = (SessionListener) this.dialectEditor;
			if (locked) {
				// Frozen representation notification
				sessionListener.notify(SessionListener.REPRESENTATION_FROZEN);
			} else {
				DRepresentation dRepresentation = this.dialectEditor.getRepresentation();
				IPermissionAuthority permissionAuthority = PermissionAuthorityRegistry.getDefault()
						.getPermissionAuthority(dRepresentation);
				LockStatus dRepresentationLockStatus = permissionAuthority.getLockStatus(dRepresentation);
				// LOCKED_BY_ME sends nothing and leaves the editor's current state as it is.
				switch (dRepresentationLockStatus) {
				case LOCKED_BY_OTHER:
					sessionListener.notify(SessionListener.REPRESENTATION_EDITION_PERMISSION_DENIED);
					break;
				case NOT_LOCKED:
					sessionListener.notify(SessionListener.REPRESENTATION_EDITION_PERMISSION_GRANTED);
					break;
				case LOCKED_BY_ME:
					// Unchanged.
					break;
				}
			}
		}
	}

	/**
	 * Notifies locks/unlocks operations to the Permission Authority.
	 * 
	 * @param isFrozen
	 *            <code>true</code> for locks operations, <code>false</code> for unlocks
	 * @param frozenDRepresentation
	 *            to lock/unlock
	 */
	private void notifyPermissionAuthority(boolean isFrozen, DRepresentation frozenDRepresentation) {
		// Locks/unlocks the given DRepresentation in a dedicated job.
		Job frozenNotificationJob = new FrozenNotificationJob(frozenDRepresentation, isFrozen);
		// schedule() returns at once, so the lock or unlock happens after this method returns.
		frozenNotificationJob.schedule();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh.DialectEditorFreezer#isFrozen()
	 */
	@Override
	public boolean isFrozen() {
		return this.isFrozen;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partClosed(IWorkbenchPart part) {
		if (part instanceof DialectEditor) {
			DialectEditor dialectEditorClosed = (DialectEditor) part;

			// Only the editor this freezer was built for triggers the cleanup; other dialect
			// editors closed on the same page are ignored.
			if (dialectEditorClosed.equals(this.dialectEditor)) {
				// Unlocks the dialect editor's representation and impacted
				// model elements.
				DRepresentation dRepresentation = this.dialectEditor.getRepresentation();
				// On close the lock is released without notifying or refreshing the editor, since
				// it is going away.
				this.notifyPermissionAuthority(false, dRepresentation);

				// Stop listening to the dialect editor close
				this.dialectEditor.getSite().getPage().removePartListener(this);

				this.isFrozen = false;
			}
		}
	}

}
