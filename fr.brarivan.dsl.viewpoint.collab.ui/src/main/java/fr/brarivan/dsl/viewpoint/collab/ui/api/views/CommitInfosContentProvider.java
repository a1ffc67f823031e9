package fr.brarivan.dsl.viewpoint.collab.ui.api.views;

import fr.brarivan.dsl.viewpoint.collab.ui.internal.views.MultiCDOCommitInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Gives the commit infos of a collection to the commit table. In merge mode, consecutive commits
 * of the same user with the same comment become one {@link MultiCDOCommitInfo}.
 */
public class CommitInfosContentProvider implements IStructuredContentProvider {

	/**
	 * Off by default, so a new provider shows every element of the input unchanged.
	 */
	private boolean merge;

	/**
	 * Sets whether consecutive commits of the same user with the same comment are merged.
	 * 
	 * @param merge
	 *            true to merge them
	 */
	public void setMerge(boolean merge) {
		this.merge = merge;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (!(inputElement instanceof Collection)) {
			return new Object[0];
		}
		if (!merge) {
			return ((Collection<?>) inputElement).toArray();
		}
		List<CDOCommitInfo> commitInfos = new ArrayList<>();
		for (Object element : (Collection<?>) inputElement) {
			// In merge mode, elements that are not commit infos are dropped.
			if (element instanceof CDOCommitInfo) {
				commitInfos.add((CDOCommitInfo) element);
			}
		}
		// sort(null) uses the natural ordering of the commit infos, so only commits that are
		// neighbours in that order can be merged.
		commitInfos.sort(null);
		List<CDOCommitInfo> merged = new ArrayList<>();
		CDOCommitInfo last = null;
		for (CDOCommitInfo commitInfo : commitInfos) {
			// Each commit is compared with the previous raw commit, not with the group. Null user
			// IDs or null comments match each other. For example the user/comment pairs A/x, A/x,
			// B/y, A/x give three rows: a group of two, then B/y, then A/x.
			if (last != null && Objects.equals(last.getUserID(), commitInfo.getUserID())
					&& Objects.equals(last.getComment(), commitInfo.getComment())) {
				CDOCommitInfo group = merged.get(merged.size() - 1);
				if (!(group instanceof MultiCDOCommitInfo)) {
					// A commit is wrapped only when a second matching commit follows, so a commit
					// that stands alone stays a plain CDOCommitInfo.
					group = new MultiCDOCommitInfo(group);
					merged.set(merged.size() - 1, group);
				}
				((MultiCDOCommitInfo) group).addCDOCommitInfo(commitInfo);
			} else {
				merged.add(commitInfo);
			}
			last = commitInfo;
		}
		return merged.toArray();
	}
}
