package fr.brarivan.dsl.viewpoint.collab.internal.util;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/**
 * Deletes or renames a resource of a repository, through the transaction it was loaded in, and
 * commits at once.
 */
public class CDOResourceUtil {

	private final CDOResource resource;

	/**
	 * Constructor.
	 * 
	 * @param resource
	 *            a resource loaded in a transaction
	 */
	public CDOResourceUtil(CDOResource resource) {
		this.resource = resource;
	}

	/**
	 * Deletes the resource from the repository.
	 * 
	 * @param monitor
	 *            the progress monitor
	 * @throws InvocationTargetException
	 *             when the repository refuses the deletion; the transaction's changes are then
	 *             rolled back
	 */
	public void performDelete(IProgressMonitor monitor) throws InvocationTargetException {
		// The resource must be loaded in a transaction; in a read-only view this cast throws.
		CDOTransaction transaction = (CDOTransaction) resource.cdoView();
		// Two units: one for the local change, one for the commit.
		SubMonitor progress = SubMonitor.convert(monitor, resource.getPath(), 2);
		try {
			resource.delete(null);
			progress.worked(1);
			transaction.commit(progress.split(1));
		} catch (IOException | CommitException e) {
			// Rolling back drops every uncommitted change of the transaction, not only this
			// deletion, so it is not left pending for the next commit.
			transaction.rollback();
			throw new InvocationTargetException(e);
		}
	}

	/**
	 * Moves the resource's contents to a new resource at the path of the given URI and deletes
	 * the resource, in one commit.
	 * 
	 * @param newURI
	 *            the URI of the renamed resource in the same repository
	 * @param monitor
	 *            the progress monitor
	 * @throws InvocationTargetException
	 *             when a node exists at the new path or the repository refuses the commit; the
	 *             transaction's changes are then rolled back
	 */
	public void performRename(URI newURI, IProgressMonitor monitor) throws InvocationTargetException {
		CDOTransaction transaction = (CDOTransaction) resource.cdoView();
		SubMonitor progress = SubMonitor.convert(monitor, resource.getPath(), 2);
		try {
			CDOResource renamed = transaction.createResource(CDOURIUtil.extractResourcePath(newURI));
			// Copied first: adding an object to the new resource removes it from the old contents,
			// which would otherwise change under the iteration.
			renamed.getContents().addAll(new ArrayList<EObject>(resource.getContents()));
			// Deleted after the move, so the old resource is empty and both steps go in one
			// commit.
			resource.delete(null);
			progress.worked(1);
			transaction.commit(progress.split(1));
		} catch (IOException | CommitException | RuntimeException e) {
			transaction.rollback();
			throw new InvocationTargetException(e);
		}
	}
}
