/* Stand-in for CDO's CDOView (CDO is not served by any registry). */
package org.eclipse.emf.cdo.view;

import java.util.Collection;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.net4j.util.event.IListener;

/** A view of the repository's objects. */
public interface CDOView {

	/** Returns the session of the view. */
	CDOSession getSession();

	/** Tells whether the view is closed. */
	boolean isClosed();

	/** Closes the view. */
	void close();

	/** Returns the resource set that holds the view's resources. */
	ResourceSet getResourceSet();

	/**
	 * Returns the resource at the path, loaded from the repository.
	 * 
	 * @throws org.eclipse.emf.cdo.common.util.CDOException
	 *             when there is no resource at that path
	 */
	CDOResource getResource(String path);

	/** Tells whether there is a resource or a folder at the path. */
	boolean hasResource(String path);

	/**
	 * Returns the resource or folder at the path.
	 * 
	 * @throws org.eclipse.emf.cdo.common.util.CDOException
	 *             when there is no node at that path
	 */
	CDOResourceNode getResourceNode(String path);

	/** Returns the root resource, whose contents are the top-level resources and folders. */
	CDOResource getRootResource();

	/** Adds a listener of the view's invalidation events. */
	void addListener(IListener listener);

	/** Removes a listener added before. */
	void removeListener(IListener listener);

	/** Returns the object of the given ID among those the view has loaded, or null. */
	CDOObject getObject(CDOID id);

	/** Returns the options of the view. */
	Options options();

	/** The options of a view. */
	interface Options {
	}

	/**
	 * Takes explicit write locks on the objects for this view's session, and on their contents when
	 * recursive; all of them or none. Other sessions hear of it.
	 * 
	 * @throws org.eclipse.emf.cdo.common.util.CDOException
	 *             when another session holds a lock on one of them
	 */
	void lockObjects(Collection<? extends CDOObject> objects, boolean recursive);

	/** Releases this view's session's explicit write locks on the objects, and on their contents when recursive. */
	void unlockObjects(Collection<? extends CDOObject> objects, boolean recursive);

	/** Releases all the explicit write locks of this view's session. */
	void unlockObjects();
}
