package fr.brarivan.dsl.viewpoint.collab.internal.lock;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockListenerJob;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOSiriusUtil;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.eclipse.sirius.viewpoint.DRepresentation;

/**
 * Locks a shared representation while its editor is frozen, so that no one changes it meanwhile,
 * and releases it when the editor is unfrozen.
 */
public class FrozenNotificationJob extends CDOLockListenerJob {

	private final DRepresentation representation;

	private final boolean frozen;

	/**
	 * Creates the job.
	 * 
	 * @param representation
	 *            the representation of the frozen or unfrozen editor
	 * @param frozen
	 *            true when the editor is frozen, false when it is unfrozen
	 */
	public FrozenNotificationJob(DRepresentation representation, boolean frozen) {
		super("Frozen representation notification"); //$NON-NLS-1$
		this.representation = representation;
		this.frozen = frozen;
		// A system job, so it does not show up in the user's progress views.
		setSystem(true);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Only a representation held in a repository can be locked; a local one makes the job do
		// nothing and end with OK.
		if (CDOSiriusUtil.isRemoteObject(representation)) {
			try {
				if (frozen) {
					CDOLockManager.INSTANCE.acquireLock(Collections.singleton(CDOUtil.getCDOObject(representation)), true, false);
				} else if (CDOLockManager.INSTANCE.isExplicitlyLockedByMe(representation)) {
					CDOLockManager.INSTANCE.releaseExplicitLocks(Collections.singleton(CDOUtil.getCDOObject(representation)), false);
				}
			} catch (LockedInstanceException | IllegalStateException e) {
				// A refused lock or an illegal state is only logged as a warning; the job still
				// ends with OK status.
				CDOSiriusActivator.getDefault().log(IStatus.WARNING, e.getMessage(), e);
			}
		}
		return Status.OK_STATUS;
	}
}
