/*
 * Stand-in: a transaction of the CDO client stand-in. It owns a resource set of repository resources,
 * sends the changed ones to the server as XMI on commit, and reloads those that other sessions change.
 */
package stubs.cdo;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.revision.delta.CDORevisionDelta;
import org.eclipse.emf.cdo.common.util.CDOException;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.cdo.view.CDOViewInvalidationEvent;
import org.eclipse.emf.cdo.view.CDOViewLocksChangedEvent;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.internal.cdo.view.CDOViewImpl;
import org.eclipse.net4j.util.event.IListener;

import stubs.server.Message;

/** A transaction of a session. */
public final class TransactionImpl implements CDOTransaction {

	private final SessionImpl session;

	private final ResourceSet resourceSet;

	/** Resources met so far, by path without the leading "/"; only loaded ones are in the resource set. */
	private final Map<String, RepositoryResource> resources = new HashMap<>();

	private final Map<String, RepositoryFolder> folders = new HashMap<>();

	/** The nodes of the last look at the repository tree, by path. */
	private final Map<String, CDOResourceNode> tree = new TreeMap<>();

	private final EList<EObject> topNodes = new BasicEList<>();

	private final Set<String> newFolders = new LinkedHashSet<>();

	/** Deleted nodes: path to the version read (Long.MAX_VALUE for folders and resources never loaded: no check). */
	private final Map<String, Long> deleted = new LinkedHashMap<>();

	private final RepositoryResource root;

	private final List<IListener> listeners = new CopyOnWriteArrayList<>();

	private String commitComment;

	private boolean closed;

	TransactionImpl(SessionImpl session, ResourceSet resourceSet) {
		this.session = session;
		this.resourceSet = resourceSet;
		root = new RepositoryResource(this, ""); //$NON-NLS-1$
		root.created();
		resourceSet.getResourceFactoryRegistry().getProtocolToFactoryMap().put("cdo", //$NON-NLS-1$
				(Resource.Factory) uri -> resourceAt(relative(CDOURIUtil.extractResourcePath(uri))));
	}

	private static String relative(String path) {
		return path.replaceAll("^/+|/+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public SessionImpl getSession() {
		return session;
	}

	@Override
	public ResourceSet getResourceSet() {
		return resourceSet;
	}

	private RepositoryResource resourceAt(String path) {
		return resources.computeIfAbsent(path, p -> new RepositoryResource(this, p));
	}

	private boolean isDeleted(String path) {
		return deleted.keySet().stream().anyMatch(d -> path.equals(d) || path.startsWith(d + '/'));
	}

	/** Reads the repository tree and merges the local changes into it. */
	private synchronized void refreshTree() {
		@SuppressWarnings("unchecked")
		List<Serializable[]> nodes = (List<Serializable[]>) session.getConnection().call("nodes"); //$NON-NLS-1$
		Map<String, Boolean> paths = new TreeMap<>();
		for (Serializable[] node : nodes) {
			paths.put((String) node[0], (Boolean) node[1]);
		}
		newFolders.forEach(path -> paths.put(path, true));
		resources.forEach((path, resource) -> {
			if (resource.version == 0 && resource.isLoaded()) {
				paths.put(path, false);
			}
		});
		paths.keySet().removeIf(this::isDeleted);
		for (String path : new ArrayList<>(paths.keySet())) {
			for (int slash = path.indexOf('/'); slash > 0; slash = path.indexOf('/', slash + 1)) {
				paths.putIfAbsent(path.substring(0, slash), true);
			}
		}
		tree.clear();
		topNodes.clear();
		paths.forEach((path, isFolder) -> {
			CDOResourceNode node;
			RepositoryFolder folder = null;
			int slash = path.lastIndexOf('/');
			if (slash > 0) {
				folder = (RepositoryFolder) tree.get(path.substring(0, slash));
			}
			if (isFolder) {
				RepositoryFolder child = folders.computeIfAbsent(path, p -> new RepositoryFolder(this, p));
				child.nodes.clear();
				child.folder = folder;
				child.stored = !newFolders.contains(path);
				node = child;
			} else {
				RepositoryResource child = resourceAt(path);
				child.folder = folder;
				node = child;
			}
			tree.put(path, node);
			if (folder == null) {
				topNodes.add(node);
			} else {
				folder.nodes.add(node);
			}
		});
	}

	/** Returns the top-level nodes, read from the repository. */
	EList<EObject> topNodes() {
		refreshTree();
		return ECollections.unmodifiableEList(new BasicEList<>(topNodes));
	}

	@Override
	public synchronized CDOResource getResource(String path) {
		String relative = relative(path);
		RepositoryResource resource = resources.get(relative);
		if (resource == null || !resource.isLoaded()) {
			if (isDeleted(relative)) {
				throw new CDOException("Resource deleted: " + path); //$NON-NLS-1$
			}
			resource = resourceAt(relative);
			try {
				resource.load(null);
			} catch (IOException | RuntimeException e) {
				throw new CDOException("Cannot load the resource " + path + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if (!resourceSet.getResources().contains(resource)) {
			resourceSet.getResources().add(resource);
		}
		return resource;
	}

	@Override
	public boolean hasResource(String path) {
		refreshTree();
		return tree.get(relative(path)) != null;
	}

	@Override
	public CDOResourceNode getResourceNode(String path) {
		refreshTree();
		CDOResourceNode node = tree.get(relative(path));
		if (node == null) {
			throw new CDOException("Node not found: " + path); //$NON-NLS-1$
		}
		return node instanceof CDOResource ? getResource(path) : node;
	}

	@Override
	public CDOResource getRootResource() {
		return root;
	}

	@Override
	public synchronized CDOResource createResource(String path) {
		if (hasResource(path) || tree.containsKey(relative(path))) {
			throw new CDOException("Node exists: " + path); //$NON-NLS-1$
		}
		String relative = relative(path);
		RepositoryResource resource = resourceAt(relative);
		Long read = deleted.remove(relative);
		resource.version = read == null || read == Long.MAX_VALUE ? 0 : read;
		resource.unload();
		resource.created();
		resourceSet.getResources().add(resource);
		return resource;
	}

	@Override
	public CDOResource getOrCreateResource(String path) {
		return hasResource(path) ? getResource(path) : createResource(path);
	}

	@Override
	public synchronized CDOResourceFolder getOrCreateResourceFolder(String path) {
		String relative = relative(path);
		refreshTree();
		if (!tree.containsKey(relative)) {
			newFolders.add(relative);
			refreshTree();
		}
		if (!(tree.get(relative) instanceof CDOResourceFolder)) {
			throw new CDOException("A resource exists at " + path); //$NON-NLS-1$
		}
		return (CDOResourceFolder) tree.get(relative);
	}

	/** Deletes the node at the path (and below) at the next commit. */
	synchronized void delete(String path, long version) {
		if (version != 0) {
			deleted.put(path, version);
		}
		newFolders.removeIf(folder -> folder.equals(path) || folder.startsWith(path + '/'));
		resources.values().removeIf(resource -> {
			boolean below = resource.path.equals(path) || resource.path.startsWith(path + '/');
			if (below) {
				resourceSet.getResources().remove(resource);
			}
			return below;
		});
	}

	@Override
	public synchronized boolean isDirty() {
		return !deleted.isEmpty() || !newFolders.isEmpty() || resources.values().stream().anyMatch(RepositoryResource::isChanged);
	}

	@Override
	public void setCommitComment(String comment) {
		this.commitComment = comment;
	}

	@Override
	public String getCommitComment() {
		return commitComment;
	}

	@Override
	public CDOCommitInfo commit() throws CommitException {
		CommitInfoImpl info;
		ArrayList<String> changed = new ArrayList<>();
		ArrayList<String> detached = new ArrayList<>(deleted.keySet());
		synchronized (this) {
			HashMap<String, byte[]> contents = new HashMap<>();
			HashMap<String, Long> read = new HashMap<>();
			List<RepositoryResource> committed = new ArrayList<>();
			for (RepositoryResource resource : resources.values()) {
				if (resource.isChanged()) {
					contents.put(resource.path, resource.toBytes());
					read.put(resource.path, resource.version);
					committed.add(resource);
					changed.add(resource.path);
				}
			}
			ArrayList<String> changedKeys = new ArrayList<>();
			getDirtyObjects().values().forEach(object -> changedKeys.add(lockKey(object)));
			Message answer = session.getConnection().request("commit", contents, read, new ArrayList<>(newFolders), //$NON-NLS-1$
					new HashMap<>(deleted), commitComment, changedKeys);
			if (answer.errorKind != null) {
				throw new CommitException(answer.error);
			}
			Serializable[] result = (Serializable[]) answer.result;
			info = new CommitInfoImpl(new Serializable[] { session.getUserID(), result[0], commitComment, result[1] });
			recordObjects(info.getTimeStamp(), committed);
			committed.forEach(resource -> resource.committed(info.getTimeStamp()));
			newFolders.clear();
			deleted.clear();
			commitComment = null;
		}
		session.committed(this, new Serializable[] { info.getUserID(), info.getTimeStamp(), info.getComment(),
				info.getPreviousTimeStamp(), new ArrayList<String>(), changed, detached });
		return info;
	}

	@Override
	public CDOCommitInfo commit(IProgressMonitor monitor) throws CommitException {
		// The monitor is ignored in this stub, unlike CDO, which reports the commit's progress to
		// it.
		return commit();
	}

	@Override
	public synchronized void rollback() {
		for (RepositoryResource resource : new ArrayList<>(resources.values())) {
			if (resource.isChanged()) {
				if (resource.version == 0) {
					resource.unload();
					resourceSet.getResources().remove(resource);
					resources.remove(resource.path);
				} else {
					resource.reload();
				}
			}
		}
		newFolders.clear();
		deleted.clear();
		commitComment = null;
		releaseImplicitLocks();
	}

	@Override
	public synchronized void reload(CDOObject... objects) {
		refreshTree();
		for (CDOObject object : objects) {
			if (object instanceof RepositoryResource && ((RepositoryResource) object).isLoaded()
					&& !((RepositoryResource) object).isChanged()) {
				((RepositoryResource) object).reload();
			}
		}
	}

	/**
	 * Applies a commit of another session: reloads the unchanged resources it wrote, drops those it deleted, whose
	 * objects are detached with them.
	 */
	void invalidated(Serializable[] commit) {
		Set<CDOObject> dirty = new LinkedHashSet<>();
		Set<CDOObject> detached = new LinkedHashSet<>();
		long timeStamp = (Long) commit[1];
		synchronized (this) {
			@SuppressWarnings("unchecked")
			List<String> changed = (List<String>) commit[5];
			for (String path : changed) {
				RepositoryResource resource = resources.get(path);
				if (resource != null && resource.isLoaded() && resource.version < timeStamp && !resource.isChanged()) {
					try {
						resource.reload();
					} catch (UncheckedIOException | CDOException e) {
						continue;
					}
					dirty.add(resource);
					addContents(resource, dirty);
				}
			}
			@SuppressWarnings("unchecked")
			List<String> removed = (List<String>) commit[6];
			for (String path : removed) {
				RepositoryResource resource = resources.get(path);
				if (resource != null && !resource.isChanged()) {
					if (resource.isLoaded()) {
						addContents(resource, detached);
					}
					resources.remove(path);
					resourceSet.getResources().remove(resource);
					detached.add(resource);
				}
			}
		}
		if (dirty.isEmpty() && detached.isEmpty()) {
			return;
		}
		CDOViewInvalidationEvent event = new CDOViewInvalidationEvent() {
			@Override
			public Set<CDOObject> getDirtyObjects() {
				return dirty;
			}

			@Override
			public Set<CDOObject> getDetachedObjects() {
				return detached;
			}

			@Override
			public Map<CDOObject, CDORevisionDelta> getRevisionDeltas() {
				return Collections.emptyMap();
			}
		};
		listeners.forEach(listener -> listener.notifyEvent(event));
	}

	/** Adds the objects of the resource to the set, as CDO objects. */
	private static void addContents(RepositoryResource resource, Set<CDOObject> objects) {
		for (TreeIterator<EObject> contents = resource.getAllContents(); contents.hasNext();) {
			objects.add(ObjectWrapper.wrap(contents.next()));
		}
	}

	@Override
	public void addListener(IListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(IListener listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean isClosed() {
		return closed || session.isClosed();
	}

	@Override
	public void close() {
		closed = true;
		session.transactionClosed(this);
	}

	/** Sends the IDs of the objects created, changed and deleted by the commit to the repository's history. */
	private void recordObjects(long timeStamp, List<RepositoryResource> committed) {
		List<Map<String, EObject>> changes = changes(committed);
		session.getConnection().call("commitObjects", timeStamp, new ArrayList<>(changes.get(0).keySet()), //$NON-NLS-1$
				new ArrayList<>(changes.get(1).keySet()), new ArrayList<>(changes.get(2).keySet()));
	}

	/** Returns the objects of the resources created, changed and deleted since their last commit, by ID. */
	private static List<Map<String, EObject>> changes(Collection<RepositoryResource> resources) {
		List<Map<String, EObject>> changes = List.of(new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>());
		resources.forEach(resource -> resource.collectChanges(changes.get(0), changes.get(1), changes.get(2)));
		return changes;
	}

	/** Returns the objects of the loaded resources that one kind of {@link #changes(Collection)} holds. */
	private Map<CDOID, CDOObject> changedObjects(int kind) {
		Map<CDOID, CDOObject> result = new LinkedHashMap<>();
		changes(resources.values().stream().filter(Resource::isLoaded).collect(Collectors.toList())).get(kind)
				.forEach((id, object) -> result.put(new ObjectID(id), ObjectWrapper.wrap(object)));
		return result;
	}

	@Override
	public synchronized Map<CDOID, CDOObject> getNewObjects() {
		return changedObjects(0);
	}

	@Override
	public synchronized Map<CDOID, CDOObject> getDetachedObjects() {
		return changedObjects(2);
	}

	/** Looks among the loaded resources; a resource's ID is its path. */
	@Override
	public synchronized CDOObject getObject(CDOID id) {
		String value = id.toString();
		for (RepositoryResource resource : resources.values()) {
			if (value.equals("/" + resource.path)) { //$NON-NLS-1$
				return resource;
			}
			EObject object = resource.isLoaded() ? resource.getIDToEObjectMap().get(value) : null;
			if (object != null) {
				return ObjectWrapper.wrap(object);
			}
		}
		// An unknown ID gives null in this stub, unlike CDO, which throws an
		// ObjectNotFoundException.
		return null;
	}

	private final CDOViewImpl.OptionsImpl options = new CDOViewImpl.OptionsImpl();

	@Override
	public CDOViewImpl.OptionsImpl options() {
		return options;
	}

	@Override
	public void lockObjects(Collection<? extends CDOObject> objects, boolean recursive) {
		session.lock(lockKeys(objects, recursive), true);
	}

	@Override
	public void unlockObjects(Collection<? extends CDOObject> objects, boolean recursive) {
		session.unlock(lockKeys(objects, recursive), true);
	}

	@Override
	public void unlockObjects() {
		session.unlock(null, true);
	}

	@Override
	public void releaseImplicitLocks() {
		session.unlock(null, false);
	}

	@Override
	public synchronized Map<CDOID, CDOObject> getDirtyObjects() {
		Map<CDOID, CDOObject> result = new LinkedHashMap<>();
		for (RepositoryResource resource : resources.values()) {
			if (resource.isLoaded()) {
				for (EObject object : resource.dirtyObjects()) {
					CDOObject cdoObject = ObjectWrapper.wrap(object);
					result.put(cdoObject.cdoID(), cdoObject);
				}
			}
		}
		return result;
	}

	/** Returns the lock key of an object of a repository resource (or of the resource), or null. */
	private static String lockKey(EObject object) {
		EObject target = ObjectWrapper.unwrap(object);
		return target != null && target.eResource() instanceof RepositoryResource
				? ((RepositoryResource) target.eResource()).lockKey(target) : null;
	}

	private static List<String> lockKeys(Collection<? extends CDOObject> objects, boolean recursive) {
		Set<String> keys = new LinkedHashSet<>();
		for (CDOObject object : objects) {
			keys.add(lockKey(object));
			if (recursive) {
				for (TreeIterator<EObject> contents = ObjectWrapper.unwrap(object).eAllContents(); contents.hasNext();) {
					keys.add(lockKey(contents.next()));
				}
			}
		}
		keys.remove(null);
		return new ArrayList<>(keys);
	}

	/** Tells the listeners which of the view's objects were locked or released, from the old and new locks. */
	void locksChanged(Map<String, Serializable[]> oldLocks, Map<String, Serializable[]> newLocks) {
		Set<CDOObject> locked = new LinkedHashSet<>();
		Set<CDOObject> unlocked = new LinkedHashSet<>();
		synchronized (this) {
			newLocks.forEach((key, lock) -> {
				Serializable[] old = oldLocks.get(key);
				if (old == null || !old[0].equals(lock[0])) {
					addObject(key, locked);
				}
			});
			oldLocks.keySet().stream().filter(key -> !newLocks.containsKey(key)).forEach(key -> addObject(key, unlocked));
		}
		if (locked.isEmpty() && unlocked.isEmpty()) {
			return;
		}
		CDOViewLocksChangedEvent event = new CDOViewLocksChangedEvent() {
			@Override
			public Set<CDOObject> getLockedObjects() {
				return locked;
			}

			@Override
			public Set<CDOObject> getUnlockedObjects() {
				return unlocked;
			}
		};
		listeners.forEach(listener -> listener.notifyEvent(event));
	}

	/** Adds the loaded object of the lock key, if any. */
	private void addObject(String key, Set<CDOObject> objects) {
		int hash = key.indexOf('#');
		RepositoryResource resource = resources.get(hash < 0 ? key : key.substring(0, hash));
		if (resource != null && resource.isLoaded()) {
			EObject object = hash < 0 ? resource : resource.getEObject(key.substring(hash + 1));
			if (object != null) {
				objects.add(ObjectWrapper.wrap(object));
			}
		}
	}
}
