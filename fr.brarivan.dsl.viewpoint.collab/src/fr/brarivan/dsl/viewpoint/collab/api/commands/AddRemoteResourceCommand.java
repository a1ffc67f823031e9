package fr.brarivan.dsl.viewpoint.collab.api.commands;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.transaction.RecordingCommand;

/**
 * Adds a repository resource to a collaborative session as a semantic resource.
 */
public class AddRemoteResourceCommand extends RecordingCommand {

	private final CollaborativeSession session;

	private final CDORepositoryManager repositoryManager;

	private final URI remoteResourceURI;

	private final IProgressMonitor monitor;

	/**
	 * Creates the command.
	 * 
	 * @param session
	 *            the session
	 * @param repositoryManager
	 *            the repository of the resource
	 * @param remoteResourceURI
	 *            the URI of the repository resource
	 * @param monitor
	 *            the progress monitor
	 */
	public AddRemoteResourceCommand(CollaborativeSession session, CDORepositoryManager repositoryManager,
			URI remoteResourceURI, IProgressMonitor monitor) {
		// Changes made in doExecute are recorded in the session's editing domain, so the command
		// can be undone.
		super(session.getTransactionalEditingDomain());
		this.session = session;
		this.repositoryManager = repositoryManager;
		this.remoteResourceURI = remoteResourceURI;
		this.monitor = monitor;
	}

	@Override
	protected void doExecute() {
		// The session's transaction loads the repository resource in the session's resource set.
		repositoryManager.getOrCreateTransaction(session);
		// Must follow the transaction opening; executing again reuses the open transaction instead
		// of opening another.
		session.addSemanticResource(remoteResourceURI, monitor);
	}
}
