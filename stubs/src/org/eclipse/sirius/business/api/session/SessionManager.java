/* Stand-in for Sirius' SessionManager (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.business.api.session.factory.SessionFactory;
import org.eclipse.sirius.business.internal.session.danalysis.DAnalysisSessionImpl;
import org.eclipse.sirius.tools.api.SiriusPlugin;
import org.eclipse.sirius.ui.tools.api.views.modelexplorerview.resourcelistener.DefaultModelingProjectResourceListener;

/** Knows the open sessions, and opens sessions on representations files. */
public final class SessionManager {

	/** The shared manager. */
	public static final SessionManager INSTANCE = new SessionManager();

	private final List<Session> sessions = new CopyOnWriteArrayList<>();

	private final List<SessionManagerListener> listeners = new CopyOnWriteArrayList<>();

	private SessionManager() {
	}

	/** Returns the open sessions. */
	public Collection<Session> getSessions() {
		return List.copyOf(sessions);
	}

	/** Adds an opened session. */
	public void add(Session session) {
		if (!sessions.contains(session)) {
			sessions.add(session);
		}
		DefaultModelingProjectResourceListener.installContributedListeners();
	}

	/** Removes a closed session. */
	public void remove(Session session) {
		sessions.remove(session);
	}

	/** Adds a listener of the changes of every session. */
	public void addSessionsListener(SessionManagerListener listener) {
		listeners.add(listener);
	}

	/** Removes a listener added before. */
	public void removeSessionsListener(SessionManagerListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners of a change of a session, given by its {@link SessionListener} code. */
	public void notifySessionsListeners(Session session, int notification) {
		listeners.forEach(listener -> listener.notify(session, notification));
	}

	/** Returns the open session of a representations file, or null. */
	public Session getExistingSession(URI sessionResourceURI) {
		for (Session session : sessions) {
			Resource resource = session.getSessionResource();
			if (resource != null && sessionResourceURI.equals(resource.getURI())) {
				return session;
			}
		}
		return null;
	}

	/** Returns the open session of a representations file, opening one (and creating the file in memory) if needed. */
	public Session getSession(URI sessionResourceURI, IProgressMonitor monitor) {
		Session session = getExistingSession(sessionResourceURI);
		if (session == null) {
			session = createSession(sessionResourceURI, monitor);
			session.open(monitor);
		}
		return session;
	}

	/** Returns the open session whose resource set holds the resource, or that uses it, or null. */
	public Session getSession(Resource resource) {
		for (Session session : sessions) {
			if (resource.getResourceSet() != null
					&& resource.getResourceSet() == session.getTransactionalEditingDomain().getResourceSet()
					|| session.getAllSessionResources().contains(resource)
					|| session.getSemanticResources().contains(resource)) {
				return session;
			}
		}
		return null;
	}

	/** Returns the open session that holds the object, or null. */
	public Session getSession(EObject eObject) {
		return eObject == null || eObject.eResource() == null ? null : getSession(eObject.eResource());
	}

	/** Creates an unopened session: by the first contributed factory that accepts the file, else the default one. */
	Session createSession(URI sessionResourceURI, IProgressMonitor monitor) {
		if (Platform.isRunning()) {
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor(SessionFactory.EXTENSION_POINT_ID)) {
				try {
					Session session = ((SessionFactory) element.createExecutableExtension("class")) //$NON-NLS-1$
							.createSession(sessionResourceURI, monitor);
					if (session != null) {
						return session;
					}
				} catch (CoreException e) {
					SiriusPlugin.getDefault().getLog().log(e.getStatus());
				}
			}
		}
		return new DAnalysisSessionImpl(sessionResourceURI);
	}
}
