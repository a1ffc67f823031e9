/* Stand-in for Sirius' Session (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;
import org.eclipse.sirius.viewpoint.description.Viewpoint;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/** A modeling session: an analysis (.aird) and its semantic resources. */
public interface Session {

	/** Returns the resource of the session's analysis. */
	Resource getSessionResource();

	/** Returns the resources of the referenced analyses, without the main one. */
	Collection<Resource> getReferencedSessionResources();

	/** Returns the resources of the main analysis and of every referenced analysis. */
	Set<Resource> getAllSessionResources();

	/** Returns the semantic resources that the analyses refer to. */
	Collection<Resource> getSemanticResources();

	/** Loads a semantic resource and records it in the main analysis. */
	void addSemanticResource(URI semanticResourceURI, IProgressMonitor monitor);

	/** Returns the editing domain of the session. */
	TransactionalEditingDomain getTransactionalEditingDomain();

	/** Opens the session and registers it in the {@link SessionManager}. */
	void open(IProgressMonitor monitor);

	/** Saves the session's resources. */
	void save(IProgressMonitor monitor);

	/** Closes the session, unloads its resources and unregisters it. */
	void close(IProgressMonitor monitor);

	/** Tells whether the session is open. */
	boolean isOpen();

	/** Returns whether the session has unsaved changes. */
	SessionStatus getStatus();

	/** Returns the session's own settings. */
	SiriusPreferences getSiriusPreferences();

	/** Returns the identifier of the session: the URI of its session resource. */
	String getID();

	/** Returns how the session saves its resources. */
	SavingPolicy getSavingPolicy();

	/** Returns the cross referencer of the session's resources. */
	ECrossReferenceAdapter getSemanticCrossReferencer();

	/** Returns the viewpoints selected in the session. */
	Collection<Viewpoint> getSelectedViewpoints(boolean includeReferencedAnalysis);

	/** Returns the services of the session. */
	SessionService getServices();

	/** Returns the open session that holds the object, if any. */
	static Optional<Session> of(EObject eObject) {
		return Optional.ofNullable(SessionManager.INSTANCE.getSession(eObject));
	}
}
