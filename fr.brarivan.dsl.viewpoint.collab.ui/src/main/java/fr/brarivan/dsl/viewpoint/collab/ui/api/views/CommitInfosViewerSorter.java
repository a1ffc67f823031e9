/*
 * Orders CDOCommitInfo rows by the column this sorter was built for: commit time, user id or
 * comment. The comparisons chain as tie-breakers, with equal timestamps falling through to user id
 * and equal user ids falling through to comment. Sorting by time therefore orders by all three
 * keys. setDefault passes this sorter and a direction to the inherited setSorter.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.views;

import fr.brarivan.dsl.viewpoint.collab.ui.internal.views.AbstractColumnViewerSorter;

import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;

public class CommitInfosViewerSorter extends AbstractColumnViewerSorter {

	private final int columnIndex;

	public CommitInfosViewerSorter(final ColumnViewer viewer, final TableViewerColumn column, final int columnIndex) {
		super(viewer, column);
		this.columnIndex = columnIndex;
	}

	@Override
	protected int doCompare(Viewer v, Object e1, Object e2) {
		int result = 0;

		// An index matching none of the three column constants leaves result at 0, so every pair
		// compares as equal.
		switch (this.columnIndex) {
		case CommitInfosView.COLUMN_COMMIT_TIME_INDEX:
			result = doCompareTime(v, e1, e2);
			break;
		case CommitInfosView.COLUMN_USER_ID_INDEX:
			result = doCompareUser(v, e1, e2);
			break;
		case CommitInfosView.COLUMN_DESCRIPTION_INDEX:
			result = doCompareComment(v, e1, e2);
			break;
		}

		return result;
	}

	protected int doCompareTime(Viewer v, Object e1, Object e2) {
		final CDOCommitInfo commit1 = (CDOCommitInfo) e1;
		final CDOCommitInfo commit2 = (CDOCommitInfo) e2;

		int result = 0;
		// Only the sign of the difference is used, so it is never narrowed to int; timestamps 5000
		// and 3000 give diff 2000 and result 1.
		long diff = commit1.getTimeStamp() - commit2.getTimeStamp();
		if (diff == 0) {
			return doCompareUser(v, e1, e2);
		} else {
			result = diff > 0 ? 1 : -1;
		}
		return result;
	}

	protected int doCompareUser(Viewer v, Object e1, Object e2) {
		final CDOCommitInfo commit1 = (CDOCommitInfo) e1;
		final CDOCommitInfo commit2 = (CDOCommitInfo) e2;

		// A null user id becomes the empty string, so it sorts before any non-empty id.
		final String userID1 = commit1.getUserID() != null ? commit1.getUserID() : "";
		final String userID2 = commit2.getUserID() != null ? commit2.getUserID() : "";
		int result = userID1.compareTo(userID2);
		if (result == 0) {
			return doCompareComment(v, e1, e2);
		}
		return result;
	}

	protected int doCompareComment(Viewer v, Object e1, Object e2) {
		final CDOCommitInfo commit1 = (CDOCommitInfo) e1;
		final CDOCommitInfo commit2 = (CDOCommitInfo) e2;

		final String comment1 = commit1.getComment() != null ? commit1.getComment() : "";
		final String comment2 = commit2.getComment() != null ? commit2.getComment() : "";

		return comment1.compareTo(comment2);
	}

	public void setDefault(int direction) {
		setSorter(this, direction);
	}
}
