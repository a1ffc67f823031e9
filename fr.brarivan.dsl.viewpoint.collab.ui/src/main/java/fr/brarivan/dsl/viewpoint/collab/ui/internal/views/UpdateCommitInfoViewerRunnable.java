package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.SortedSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.net4j.util.WrappedException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Filters the result of an already computed future off the UI thread, then pushes it into the
 * table on the UI thread.
 */
public class UpdateCommitInfoViewerRunnable implements Runnable {

	private TableViewer tableViewer;
	private Text textarea;
	private String filter;
	private Future<SortedSet<CDOCommitInfo>> lastComputedCommitInfosFuture;

	public UpdateCommitInfoViewerRunnable(TableViewer tableViewer, Text textarea, Future<SortedSet<CDOCommitInfo>> lastComputedCommitInfosFuture,
			String filter) {
		this.tableViewer = tableViewer;
		this.textarea = textarea;
		this.lastComputedCommitInfosFuture = lastComputedCommitInfosFuture;
		this.filter = filter;
	}

	@Override
	public void run() {
		try {
			final Collection<CDOCommitInfo> commitInfosFiltered = computeCommitInfos();
			// Widgets are touched only on the UI thread. asyncExec does not wait, so this runnable
			// returns at once.
			Display.getDefault().asyncExec(() -> {
				try {
					// The text area may be disposed by the time this runs.
					if (!textarea.isDisposed()) {
						textarea.setText("");
					}
					tableViewer.setInput(commitInfosFiltered);
					tableViewer.setSelection(StructuredSelection.EMPTY);
					tableViewer.refresh();
				} catch (IllegalStateException e) {
					// Swallow the exception
				}
			});
		} catch (InterruptedException | WrappedException | ExecutionException e) {
			// Swallow the exception
			// The calculation has been interrupted or has failed.
		}
	}

	/**
	 * Computes the commits of the last computed result that match the filter.
	 * 
	 * @return the collection of commits that are currently filtered
	 * @throws InterruptedException
	 *             if the current thread has been interrupted
	 * @throws ExecutionException
	 *             if the computation of the commits failed
	 */
	private Collection<CDOCommitInfo> computeCommitInfos() throws InterruptedException, ExecutionException {
		Collection<CDOCommitInfo> computedCdoCommitInfos = new ArrayList<>();
		// A cancelled or unfinished future gives an empty list, which empties the table. Because
		// the future is done, get() does not block.
		if (!lastComputedCommitInfosFuture.isCancelled() && lastComputedCommitInfosFuture.isDone()) {
			SortedSet<CDOCommitInfo> lastComputedCommitInfos = lastComputedCommitInfosFuture.get();
			for (CDOCommitInfo cdoCommitInfo : lastComputedCommitInfos) {
				// Thread.interrupted clears the flag. The interrupt aborts this pass so a newer
				// request can take over.
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
				if (matchTextFilter(cdoCommitInfo)) {
					computedCdoCommitInfos.add(cdoCommitInfo);
				}
			}
		}
		return computedCdoCommitInfos;
	}

	private boolean matchTextFilter(CDOCommitInfo ci) {
		String user = ci.getUserID();
		user = user != null ? user : ""; //$NON-NLS-1$
		String comment = ci.getComment();
		comment = comment != null ? comment : ""; //$NON-NLS-1$
		// An empty filter matches every commit. Otherwise the filter matches, case-insensitively,
		// a substring of the user or the comment, and null fields count as empty. For example,
		// "Bob" matches user "bobby". The filter must not be null.
		if (!filter.equals("") && //$NON-NLS-1$
				!user.toLowerCase().contains(filter.toLowerCase()) && //
				!comment.toLowerCase().contains(filter.toLowerCase())) {
			return false;
		}
		return true;
	}

}
