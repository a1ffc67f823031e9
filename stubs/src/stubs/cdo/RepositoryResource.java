/*
 * Stand-in: a resource of the CDO client stand-in. Its contents travel as XMI with xmi:ids; it is also
 * the EObject that the repository's folder tree shows.
 */
package stubs.cdo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.lock.CDOLockOwner;
import org.eclipse.emf.cdo.common.lock.CDOLockState;
import org.eclipse.emf.cdo.common.revision.CDORevision;
import org.eclipse.emf.cdo.common.util.CDOException;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/** A repository resource held in a transaction. */
final class RepositoryResource extends XMIResourceImpl implements CDOResource {

	final TransactionImpl transaction;

	/** The path without the leading "/"; empty for the root resource. */
	final String path;

	RepositoryFolder folder;

	/** The time stamp of the commit the contents come from; 0 for a resource never committed. */
	long version;

	/** The objects of the last commit, by ID. */
	private final Map<String, EObject> committedObjects = new HashMap<>();

	/** The objects changed since the last commit, in the order of their first change. */
	private final Set<Object> changedObjects = new LinkedHashSet<>();

	private boolean tracking = true;

	/** Whether the first read of the contents loads them, the resource being never loaded (not while it is made). */
	private boolean loadOnRead;

	/** Records the changed objects and marks the resource modified. */
	private final EContentAdapter changeAdapter = new EContentAdapter() {
		@Override
		public void notifyChanged(Notification notification) {
			super.notifyChanged(notification);
			Object notifier = notification.getNotifier();
			if (!tracking || notification.isTouch() || isLoading()
					|| notifier == RepositoryResource.this && notification.getFeatureID(Resource.class) != RESOURCE__CONTENTS) {
				return;
			}
			if (changedObjects.add(notifier)) {
				lockImplicitly(notifier);
			}
			setModified(true);
		}
	};

	RepositoryResource(TransactionImpl transaction, String path) {
		super(CDOURIUtil.createResourceURI(transaction, path));
		this.transaction = transaction;
		this.path = path;
		// its modified state tells the session whether it holds changes; the root's contents are other resources
		setTrackingModification(!path.isEmpty());
		eAdapters().add(changeAdapter);
		loadOnRead = true;
	}

	@Override
	protected boolean useUUIDs() {
		return true;
	}

	/*
	 * As a CDO view does, the transaction applies a commit of another session in one step for the readers of
	 * its resources: while it reloads them (holding the transaction's lock), their contents, loading and
	 * objects are read once it is done.
	 */

	/** As a CDO resource, one never loaded gives, when read, the contents stored in the repository. */
	@Override
	public EList<EObject> getContents() {
		if (path.isEmpty()) {
			return transaction.topNodes();
		}
		synchronized (transaction) {
			if (loadOnRead) {
				try {
					load(null);
				} catch (IOException | RuntimeException e) {
					// not in the repository: no contents
				}
			}
			return super.getContents();
		}
	}

	@Override
	public boolean isLoaded() {
		synchronized (transaction) {
			return super.isLoaded();
		}
	}

	@Override
	public EObject getEObject(String uriFragment) {
		synchronized (transaction) {
			return super.getEObject(uriFragment);
		}
	}

	/** Loads the contents from the repository, unless loaded or new. */
	@Override
	public void load(Map<?, ?> options) throws IOException {
		synchronized (transaction) {
			loadOnRead = false;
			if (!isLoaded) {
				Serializable[] loaded = (Serializable[]) transaction.getSession().getConnection().call("load", path); //$NON-NLS-1$
				tracking = false;
				try {
					load(new ByteArrayInputStream((byte[]) loaded[0]), options);
				} finally {
					tracking = true;
				}
				eAdapters().remove(changeAdapter);
				eAdapters().add(changeAdapter);
				committed((Long) loaded[1]);
			}
		}
	}

	/** Loads the contents again from the repository; the callers hold the transaction's lock. */
	void reload() {
		tracking = false;
		unload();
		tracking = true;
		try {
			load(null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Marks a resource created in the transaction as loaded and empty. */
	void created() {
		setLoaded(true);
	}

	/** Tells whether the resource has changes to commit. */
	boolean isChanged() {
		return isLoaded && (version == 0 || isModified());
	}

	/** Returns the contents as XMI; the resource stays modified (a commit may still fail). */
	byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean modified = isModified();
		try {
			save(out, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			setModified(modified);
		}
		return out.toByteArray();
	}

	/** Records that the contents are those of the commit with the given time stamp. */
	void committed(long timeStamp) {
		version = timeStamp;
		committedObjects.clear();
		for (TreeIterator<EObject> objects = getAllContents(); objects.hasNext();) {
			EObject object = objects.next();
			committedObjects.put(getID(object), object);
		}
		changedObjects.clear();
		setModified(false);
	}

	CDOState stateOf(EObject object, String id) {
		return !committedObjects.containsKey(id) ? CDOState.NEW : changedObjects.contains(object) ? CDOState.DIRTY : CDOState.CLEAN;
	}

	@Override
	public CDOID cdoID() {
		return new ObjectID("/" + path); //$NON-NLS-1$
	}

	@Override
	public CDOView cdoView() {
		return transaction;
	}

	@Override
	public CDOState cdoState() {
		return version == 0 ? CDOState.NEW : isModified() ? CDOState.DIRTY : CDOState.CLEAN;
	}

	@Override
	public CDORevision cdoRevision() {
		return ObjectWrapper.WRITABLE;
	}

	@Override
	public CDOLockState cdoLockState() {
		return lockState(path);
	}

	@Override
	public CDOResourceFolder getFolder() {
		return folder;
	}

	@Override
	public String getName() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	@Override
	public String getPath() {
		return "/" + path; //$NON-NLS-1$
	}

	/** Deletes the resource at the next commit; one never loaded is deleted whatever its version, as a folder is. */
	@Override
	public void delete(Map<?, ?> options) {
		transaction.delete(path, isLoaded ? version : Long.MAX_VALUE);
	}

	@Override
	public EClass eClass() {
		return RepositoryFolder.RESOURCE_CLASS;
	}

	@Override
	public Resource eResource() {
		return this;
	}

	@Override
	public EObject eContainer() {
		return folder;
	}

	@Override
	public EStructuralFeature eContainingFeature() {
		return null;
	}

	@Override
	public EReference eContainmentFeature() {
		return null;
	}

	@Override
	public EList<EObject> eContents() {
		return getContents();
	}

	@Override
	public TreeIterator<EObject> eAllContents() {
		return getAllContents();
	}

	@Override
	public boolean eIsProxy() {
		return false;
	}

	@Override
	public EList<EObject> eCrossReferences() {
		return ECollections.emptyEList();
	}

	@Override
	public Object eGet(EStructuralFeature feature) {
		return null;
	}

	@Override
	public Object eGet(EStructuralFeature feature, boolean resolve) {
		return null;
	}

	@Override
	public void eSet(EStructuralFeature feature, Object newValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean eIsSet(EStructuralFeature feature) {
		return false;
	}

	@Override
	public void eUnset(EStructuralFeature feature) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object eInvoke(EOperation operation, EList<?> arguments) throws InvocationTargetException {
		throw new UnsupportedOperationException();
	}

	/** Adds the objects created, changed and deleted since the last commit to the maps, by ID. */
	void collectChanges(Map<String, EObject> created, Map<String, EObject> changed, Map<String, EObject> detached) {
		Set<String> present = new HashSet<>();
		for (TreeIterator<EObject> objects = getAllContents(); objects.hasNext();) {
			EObject object = objects.next();
			String id = getID(object);
			present.add(id);
			if (!committedObjects.containsKey(id)) {
				created.put(id, object);
			} else if (changedObjects.contains(object)) {
				changed.put(id, object);
			}
		}
		committedObjects.forEach((id, object) -> {
			if (!present.contains(id)) {
				detached.put(id, object);
			}
		});
	}

	/** Returns the lock key of the resource (its path) or of one of its objects ("path#id"). */
	String lockKey(EObject object) {
		return object == this ? path : path + '#' + getID(object);
	}

	/** Returns the lock state of the object of the key, as the session last heard it. */
	CDOLockState lockState(String key) {
		Serializable[] lock = transaction.getSession().lockOf(key);
		if (lock == null) {
			return ObjectWrapper.UNLOCKED;
		}
		CDOLockOwner owner = () -> (Integer) lock[0];
		return new CDOLockState() {
			@Override
			public CDOLockOwner getWriteLockOwner() {
				return owner;
			}

			@Override
			public boolean isExplicit() {
				return (Boolean) lock[1];
			}
		};
	}

	/**
	 * Takes the session's implicit write lock on a changed object that the repository holds. When another
	 * session holds it, nothing is taken: the commit will be refused.
	 */
	private void lockImplicitly(Object changed) {
		if (changed == this ? version != 0 : changed instanceof EObject && committedObjects.containsKey(getID((EObject) changed))) {
			try {
				transaction.getSession().lock(List.of(lockKey((EObject) changed)), false);
			} catch (CDOException e) {
				// Locked by another session, or the connection is gone.
			}
		}
	}

	/** Returns the objects of the repository changed since the last commit (not the new ones), in the order of their first change. */
	Set<EObject> dirtyObjects() {
		Set<EObject> result = new LinkedHashSet<>();
		for (Object object : changedObjects) {
			if (object instanceof EObject && object != this && committedObjects.containsKey(getID((EObject) object))) {
				result.add((EObject) object);
			}
		}
		return result;
	}
}
