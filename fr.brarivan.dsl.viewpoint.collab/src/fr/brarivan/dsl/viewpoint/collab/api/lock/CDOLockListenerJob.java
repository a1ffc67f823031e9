package fr.brarivan.dsl.viewpoint.collab.api.lock;

import org.eclipse.core.runtime.jobs.Job;

/**
 * The jobs that apply lock changes; they all belong to {@link #FAMILY}, so that others can wait for
 * them.
 */
public abstract class CDOLockListenerJob extends Job {

	/** The family of the lock listener jobs. */
	public static final Object FAMILY = CDOLockListenerJob.class.getName();

	/**
	 * Creates the job.
	 * 
	 * @param name
	 *            the name of the job
	 */
	protected CDOLockListenerJob(String name) {
		super(name);
	}

	@Override
	public boolean belongsTo(Object family) {
		// FAMILY is the class name string, so joining or cancelling that family reaches the jobs
		// of every subclass.
		return FAMILY.equals(family);
	}
}
