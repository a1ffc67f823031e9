/*
 * Stand-in: one repository of the repository server stand-in. It holds the users allowed to connect,
 * the connected sessions, the resources and folders by path, the commit history and the blobs.
 */
package stubs.server;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A named repository, its users, its connected sessions and its contents. */
final class Repository {

	final String name;

	private final Map<String, String> passwords;

	private final Map<Integer, ClientHandler> sessions = new LinkedHashMap<>();

	/** Resource contents (XMI bytes) by path; a folder maps to null. */
	private final TreeMap<String, byte[]> nodes = new TreeMap<>();

	/** Time stamp of the last commit that wrote each node. */
	private final Map<String, Long> versions = new HashMap<>();

	/** The commits: user, time stamp, comment, previous time stamp, new, changed and detached paths. */
	private final List<Serializable[]> commits = new ArrayList<>();

	private final Map<String, byte[]> blobs = new HashMap<>();

	private long lastCommitTime;

	Repository(String name, Map<String, String> passwords) {
		this.name = name;
		this.passwords = passwords;
	}

	boolean authenticate(String user, String password) {
		return password != null && password.equals(passwords.get(user));
	}

	synchronized void addSession(ClientHandler session) {
		sessions.put(session.sessionID, session);
	}

	synchronized void removeSession(ClientHandler session) {
		sessions.remove(session.sessionID);
		locks.values().removeIf(lock -> (Integer) lock[0] == session.sessionID);
	}

	/** Returns the connected sessions as [session ID, user ID] pairs. */
	synchronized ArrayList<String[]> getSessions() {
		ArrayList<String[]> result = new ArrayList<>();
		for (ClientHandler session : sessions.values()) {
			result.add(new String[] { Integer.toString(session.sessionID), session.userID });
		}
		return result;
	}

	synchronized long getLastCommitTime() {
		return lastCommitTime;
	}

	/** Returns the nodes as [path, is folder] pairs, sorted by path. */
	synchronized ArrayList<Serializable[]> getNodes() {
		ArrayList<Serializable[]> result = new ArrayList<>();
		nodes.forEach((path, contents) -> result.add(new Serializable[] { path, contents == null }));
		return result;
	}

	/** Returns [contents, version] of a resource, or null when there is no resource at that path. */
	synchronized Serializable[] load(String path) {
		byte[] contents = nodes.get(path);
		return contents == null ? null : new Serializable[] { contents, versions.get(path) };
	}

	/**
	 * Commits resources (path to contents), new folders and deletions (path to the version the client read;
	 * a deleted folder takes the nodes below it along).
	 * 
	 * @return [time stamp, previous time stamp], or null when a resource was committed by another session
	 *         since the client read it
	 */
	Serializable[] commit(ClientHandler committer, Map<String, byte[]> resources, Map<String, Long> readVersions,
			List<String> folders, Map<String, Long> deleted, String comment) {
		Serializable[] commit;
		synchronized (this) {
			Map<String, Long> touched = new HashMap<>(readVersions);
			touched.putAll(deleted);
			for (Map.Entry<String, Long> entry : touched.entrySet()) {
				long read = entry.getValue();
				if (read == 0 ? nodes.get(entry.getKey()) != null : versions.getOrDefault(entry.getKey(), 0L) > read) {
					return null;
				}
			}
			long previous = lastCommitTime;
			lastCommitTime = Math.max(System.currentTimeMillis(), previous + 1);
			ArrayList<String> created = new ArrayList<>();
			ArrayList<String> changed = new ArrayList<>();
			ArrayList<String> detached = new ArrayList<>();
			for (String path : deleted.keySet()) {
				nodes.subMap(path, true, path + "/\uffff", true).keySet().removeIf(node -> { //$NON-NLS-1$
					boolean below = node.equals(path) || node.startsWith(path + '/');
					if (below) {
						detached.add(node);
						versions.put(node, lastCommitTime);
					}
					return below;
				});
			}
			for (String folder : folders) {
				addFolders(folder, created);
			}
			resources.forEach((path, contents) -> {
				int slash = path.lastIndexOf('/');
				if (slash > 0) {
					addFolders(path.substring(0, slash), created);
				}
				(nodes.put(path, contents) == null ? created : changed).add(path);
				versions.put(path, lastCommitTime);
			});
			commit = new Serializable[] { committer.userID, lastCommitTime, comment, previous, created, changed, detached };
			commits.add(commit);
		}
		for (ClientHandler session : sessionsBut(committer)) {
			try {
				session.send(Message.request(0, "invalidation", commit)); //$NON-NLS-1$
			} catch (IOException e) {
				// That session is going away.
			}
		}
		return new Serializable[] { commit[1], commit[3] };
	}

	private void addFolders(String folder, List<String> created) {
		int slash = folder.lastIndexOf('/');
		if (slash > 0) {
			addFolders(folder.substring(0, slash), created);
		}
		if (!nodes.containsKey(folder)) {
			nodes.put(folder, null);
			versions.put(folder, lastCommitTime);
			created.add(folder);
		}
	}

	private synchronized List<ClientHandler> sessionsBut(ClientHandler committer) {
		List<ClientHandler> result = new ArrayList<>(sessions.values());
		result.remove(committer);
		return result;
	}

	synchronized void putBlob(String id, byte[] contents) {
		blobs.put(id, contents);
	}

	synchronized byte[] getBlob(String id) {
		return blobs.get(id);
	}

	/**
	 * Adds the IDs of the objects a commit created, changed and deleted to the commit of that time
	 * stamp in the history.
	 */
	synchronized void recordObjects(long timeStamp, ArrayList<String> created, ArrayList<String> changed,
			ArrayList<String> detached) {
		for (int i = 0; i < commits.size(); i++) {
			if ((Long) commits.get(i)[1] == timeStamp) {
				Serializable[] commit = Arrays.copyOf(commits.get(i), 10);
				commit[7] = created;
				commit[8] = changed;
				commit[9] = detached;
				commits.set(i, commit);
			}
		}
	}

	/** Returns the commits made between the two time stamps, both included, in time order. */
	synchronized ArrayList<Serializable[]> getCommits(long startTime, long endTime) {
		ArrayList<Serializable[]> result = new ArrayList<>();
		for (Serializable[] commit : commits) {
			long time = (Long) commit[1];
			if (time >= startTime && time <= endTime) {
				result.add(commit);
			}
		}
		return result;
	}

	/** The locks, by key (a resource's path, or "path#id" for an object): [owner session ID, explicit, implicit]. */
	private final Map<String, Serializable[]> locks = new HashMap<>();

	/** Returns a copy of the locks. */
	synchronized HashMap<String, Serializable[]> getLocks() {
		return new HashMap<>(locks);
	}

	/**
	 * Locks the objects of the keys for the session, explicitly or implicitly; all of them or none.
	 * 
	 * @return the keys that another session holds (nothing was locked then), or an empty list
	 */
	ArrayList<String> lock(ClientHandler session, List<String> keys, boolean explicit) {
		ArrayList<String> lockedByOthers;
		synchronized (this) {
			lockedByOthers = lockedByOthers(session, keys);
			if (lockedByOthers.isEmpty()) {
				for (String key : keys) {
					Serializable[] lock = locks.computeIfAbsent(key, k -> new Serializable[] { session.sessionID, false, false });
					lock[explicit ? 1 : 2] = true;
				}
			}
		}
		if (lockedByOthers.isEmpty()) {
			notifyLocks();
		}
		return lockedByOthers;
	}

	/** Releases the session's explicit or implicit locks on the keys; all of its locks of that kind for null. */
	void unlock(ClientHandler session, List<String> keys, boolean explicit) {
		synchronized (this) {
			locks.entrySet().removeIf(entry -> {
				Serializable[] lock = entry.getValue();
				if ((Integer) lock[0] == session.sessionID && (keys == null || keys.contains(entry.getKey()))) {
					lock[explicit ? 1 : 2] = false;
				}
				return !(Boolean) lock[1] && !(Boolean) lock[2];
			});
		}
		notifyLocks();
	}

	/** Returns those of the keys that a session other than the given one has locked. */
	synchronized ArrayList<String> lockedByOthers(ClientHandler session, List<String> keys) {
		ArrayList<String> result = new ArrayList<>();
		for (String key : keys) {
			Serializable[] lock = locks.get(key);
			if (lock != null && (Integer) lock[0] != session.sessionID) {
				result.add(key);
			}
		}
		return result;
	}

	/** Sends the locks to every session, so that they see who holds what. */
	void notifyLocks() {
		HashMap<String, Serializable[]> current = getLocks();
		for (ClientHandler session : sessionsBut(null)) {
			try {
				session.send(Message.request(0, "locks", current)); //$NON-NLS-1$
			} catch (IOException e) {
				// That session is going away.
			}
		}
	}
}
