/* Stand-in for Sirius' SaveSessionJob (Sirius is not served by any registry). */
package org.eclipse.sirius.business.internal.session.danalysis;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.sirius.business.api.session.Session;

/** Saves a session in the background. */
public class SaveSessionJob extends Job {

	private final Session session;

	/** A job saving the session. */
	public SaveSessionJob(Session session) {
		super("Save " + session.getID()); //$NON-NLS-1$
		this.session = session;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		return performSave(monitor);
	}

	/** Saves the session. */
	protected IStatus performSave(IProgressMonitor monitor) {
		session.save(monitor);
		return Status.OK_STATUS;
	}
}
