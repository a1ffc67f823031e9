package fr.brarivan.dsl.viewpoint.collab.ui.api.views;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Labels one column of the commit table: the time, the user or the comment of a commit.
 */
public class CommitInfosLabelProvider extends ColumnLabelProvider {

	/**
	 * Formatted with a 24-hour clock in the default time zone. For example, timestamp 0 shows as
	 * 1970-01-01 00:00:00 when that zone is UTC.
	 */
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"; //$NON-NLS-1$

	private final int column;

	/**
	 * Creates the label provider of a column.
	 * 
	 * @param column
	 *            {@link CommitInfosView#COLUMN_COMMIT_TIME_INDEX},
	 *            {@link CommitInfosView#COLUMN_USER_ID_INDEX} or
	 *            {@link CommitInfosView#COLUMN_DESCRIPTION_INDEX}
	 */
	public CommitInfosLabelProvider(int column) {
		this.column = column;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof CDOCommitInfo) {
			CDOCommitInfo commitInfo = (CDOCommitInfo) element;
			String text;
			switch (column) {
			case CommitInfosView.COLUMN_COMMIT_TIME_INDEX:
				text = new SimpleDateFormat(TIME_PATTERN).format(new Date(commitInfo.getTimeStamp()));
				break;
			case CommitInfosView.COLUMN_USER_ID_INDEX:
				text = commitInfo.getUserID();
				break;
			case CommitInfosView.COLUMN_DESCRIPTION_INDEX:
				text = commitInfo.getComment();
				break;
			default:
				text = null;
				break;
			}
			// Null texts and unknown column indexes become an empty string, so the copy action
			// never writes null.
			return text != null ? text : ""; //$NON-NLS-1$
		}
		// Elements that are not commit infos get the default label.
		return super.getText(element);
	}
}
