/* Stand-in for CDO's CDOTransaction (CDO is not served by any registry). */
package org.eclipse.emf.cdo.transaction;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.cdo.view.CDOView;

/** A view whose changes can be committed. */
public interface CDOTransaction extends CDOView {

	/** Tells whether the transaction has uncommitted changes. */
	boolean isDirty();

	/**
	 * Creates a new resource at the path.
	 * 
	 * @throws org.eclipse.emf.cdo.common.util.CDOException
	 *             when a node exists at that path
	 */
	CDOResource createResource(String path);

	/** Returns the resource at the path, created when there is none. */
	CDOResource getOrCreateResource(String path);

	/** Returns the folder at the path, created (with its parents) when there is none. */
	CDOResourceFolder getOrCreateResourceFolder(String path);

	/** Sets the comment of the next commit. */
	void setCommitComment(String comment);

	/** Returns the comment of the next commit. */
	String getCommitComment();

	/**
	 * Sends the changes to the repository.
	 * 
	 * @throws CommitException
	 *             when the repository refuses them, for instance because another session committed one of
	 *             the changed resources since it was read
	 */
	CDOCommitInfo commit() throws CommitException;

	/** Sends the changes to the repository; see {@link #commit()}. */
	CDOCommitInfo commit(IProgressMonitor monitor) throws CommitException;

	/** Drops the uncommitted changes. */
	void rollback();

	/** Reloads the given resources (those without changes) and the folder tree from the repository. */
	void reload(CDOObject... objects);

	/** Returns the objects that existed in the repository and were changed in this transaction, by ID. */
	Map<CDOID, CDOObject> getDirtyObjects();

	/** Returns the objects created in this transaction, by ID. */
	Map<CDOID, CDOObject> getNewObjects();

	/** Returns the objects that existed in the repository and were deleted in this transaction, by ID. */
	Map<CDOID, CDOObject> getDetachedObjects();

	/**
	 * Releases the implicit write locks that the session's changes took (a commit or a rollback
	 * releases them too).
	 */
	void releaseImplicitLocks();
}
