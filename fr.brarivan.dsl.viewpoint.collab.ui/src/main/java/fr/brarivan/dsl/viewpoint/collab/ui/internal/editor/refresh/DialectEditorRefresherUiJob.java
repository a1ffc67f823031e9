package fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.cdo.view.CDOViewInvalidationEvent;
import org.eclipse.ui.progress.UIJob;

/**
 * Ui job to start the refresh of a dialect editor.
 * 
 */
public class DialectEditorRefresherUiJob extends UIJob {

	/** The family of this Job. */
	public static final String FAMILY = DialectEditorRefresherUiJob.class.getName();

	/** Refresher that will process a refresh task. */
	private DialectEditorRefresher dialectEditorRefresher;

	/**
	 * List of {@link CDOViewInvalidationEvent} to process to refresh the dialect editor. A
	 * dialect editor can have its elements invalidated after others and we can receive all
	 * invalidation events in series. We must process the union of such events.
	 * 
	 */
	private Set<CDOViewInvalidationEvent> cdoViewEvents = new HashSet<CDOViewInvalidationEvent>();

	/** The Ui job waiting time to handle the first modification event, in ms. */
	private long delay;

	/**
	 * Constructs a Dialect Editor refresher Ui job. This Job will start the refresh of the dialect
	 * editor represented by the given {@link DialectEditorRefresher}. Its execution will be delayed
	 * by <code>delay</code> milliseconds. If this job receives additional event(s) during this
	 * delay, its execution is restarted with the new events available.
	 * 
	 * @param dialectEditorRefresher
	 *            Refresher that will process a refresh task.
	 * @param delay
	 *            The Ui job waiting time to handle the first modification event, in ms.
	 */
	public DialectEditorRefresherUiJob(DialectEditorRefresher dialectEditorRefresher, long delay) {
		// Reads the editor title, so neither the refresher nor its editor may be null here.
		super(MessageFormat.format(Messages.DialectEditorRefresherUiJob_name, dialectEditorRefresher.getDialectEditor().getTitle()));
		this.dialectEditorRefresher = dialectEditorRefresher;
		this.delay = delay;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		// Get all CDO events.
		final Set<CDOViewInvalidationEvent> newCDOViewEvents = new HashSet<CDOViewInvalidationEvent>();
		// Drained under the same lock as addEvents, so events added during the refresh stay in the
		// emptied set for the next run and are neither lost nor handled twice.
		synchronized (this.cdoViewEvents) {
			newCDOViewEvents.addAll(this.cdoViewEvents);
			this.cdoViewEvents.clear();
		}

		// With no refresher the drained events are discarded.
		if (this.dialectEditorRefresher != null) {
			// Refresh the managed dialect editor by executing new CDOViewEvents.
			this.dialectEditorRefresher.refreshDialectEditor(newCDOViewEvents);
		}

		// Returns always OK status.
		return Status.OK_STATUS;
	}

	/**
	 * Adds a CDOViewInvalidationEvent to execute to refresh the dialect editor.
	 * 
	 * @param cdoViewEvent
	 *            The cdoViewEvent to add. null is forbidden.
	 * @pre cdoViewEvent != null
	 */
	public void addEvent(CDOViewInvalidationEvent cdoViewEvent) {
		addEvents(Collections.singletonList(cdoViewEvent));
	}

	/**
	 * Adds List of {@link CDOViewInvalidationEvent} to execute to refresh the dialect editor.
	 * 
	 * @param newCDOViewEvents
	 *            The List of cdoViewEvent to add. null is forbidden.
	 * @pre newCDOViewEvents != null
	 */
	public void addEvents(Collection<CDOViewInvalidationEvent> newCDOViewEvents) {
		synchronized (this.cdoViewEvents) {
			this.cdoViewEvents.addAll(newCDOViewEvents);
			// A job that is not scheduled is scheduled after delay, and a running one is
			// scheduled again to run delay ms after it ends. A waiting job is put back to sleep
			// and woken after a fresh delay, so a burst of events is handled in one run, delay ms
			// after the last one.
			if (this.getState() == Job.NONE || this.getState() == Job.RUNNING) {
				this.schedule(this.delay);
			} else {
				this.sleep();
				this.wakeUp(this.delay);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
	 */
	@Override
	public boolean belongsTo(Object family) {
		// Lets callers join or cancel all refresher UI jobs as one family.
		return FAMILY.equals(family);
	}
}
