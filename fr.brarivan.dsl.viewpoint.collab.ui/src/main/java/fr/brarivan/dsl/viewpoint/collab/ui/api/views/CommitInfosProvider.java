package fr.brarivan.dsl.viewpoint.collab.ui.api.views;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.util.CDOException;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.ecore.EObject;

/**
 * Reads from the repository history the commits that touched some elements: the elements
 * themselves ({@link CommitInfosView#SELECTED}), the elements and everything they contain
 * ({@link CommitInfosView#CHILDREN}), or any element of the repository
 * ({@link CommitInfosView#REPOSITORY}).
 */
public class CommitInfosProvider {

	private final CDOSession session;

	private final Set<EObject> elements;

	/**
	 * A bit mask built from the CommitInfosView mode constants. Only the REPOSITORY and CHILDREN
	 * bits change what is read here.
	 */
	private final int parameters;

	/**
	 * Creates a provider.
	 * 
	 * @param session
	 *            the session on the repository
	 * @param elements
	 *            the elements whose commits are read
	 * @param parameters
	 *            the {@link CommitInfosView} mode bits
	 */
	public CommitInfosProvider(CDOSession session, Set<EObject> elements, int parameters) {
		this.session = session;
		this.elements = elements;
		this.parameters = parameters;
	}

	/**
	 * Returns the commits, in time order.
	 * 
	 * @return the commits; empty when the history cannot be read
	 */
	public SortedSet<CDOCommitInfo> getCommitInfos() {
		SortedSet<CDOCommitInfo> commitInfos = new TreeSet<>();
		// With the REPOSITORY bit set, the elements are ignored and every commit is kept. For
		// example, parameters 1 | 16 = 17 reads the whole repository.
		Set<CDOID> ids = (parameters & CommitInfosView.REPOSITORY) > 0 ? null : getElementIDs();
		try {
			// The time range from 0 to Long.MAX_VALUE covers the whole history. Each commit is
			// offered to the handler, which keeps it when it changed one of the element IDs.
			session.getCommitInfoManager().getCommitInfos(null, 0, Long.MAX_VALUE, commitInfo -> {
				// An empty ID set matches no commit, so elements without CDO IDs give an empty
				// result.
				if (ids == null || commitInfo.getChangeKinds().keySet().stream().anyMatch(ids::contains)) {
					commitInfos.add(commitInfo);
				}
			});
		} catch (CDOException e) {
			// A retrieval cancelled by a newer one is not an error.
			if (Thread.currentThread().isInterrupted()) {
				return commitInfos;
			}
			CDOSiriusUIActivator.getDefault().getLog().log(new Status(IStatus.ERROR, CDOSiriusUIActivator.ID,
					Messages.CommitInfosProvider_historyRetrievalError, e));
		}
		return commitInfos;
	}

	private Set<CDOID> getElementIDs() {
		Set<CDOID> ids = new HashSet<>();
		for (EObject element : elements) {
			addID(element, ids);
			// Without the CHILDREN bit only the listed elements count, not their contents.
			if ((parameters & CommitInfosView.CHILDREN) > 0) {
				for (Iterator<EObject> children = element.eAllContents(); children.hasNext();) {
					addID(children.next(), ids);
				}
			}
		}
		return ids;
	}

	private static void addID(EObject element, Set<CDOID> ids) {
		CDOObject cdoObject = CDOUtil.getCDOObject(element);
		// Objects with no CDO counterpart or with no ID are skipped.
		if (cdoObject != null && cdoObject.cdoID() != null) {
			ids.add(cdoObject.cdoID());
		}
	}
}
