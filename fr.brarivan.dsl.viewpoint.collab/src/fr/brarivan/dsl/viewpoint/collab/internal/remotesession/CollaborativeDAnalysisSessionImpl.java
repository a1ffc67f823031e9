package fr.brarivan.dsl.viewpoint.collab.internal.remotesession;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.api.savingpolicy.CollaborativeSavingPolicy;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.sirius.business.api.session.SavingPolicy;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.sirius.business.internal.session.danalysis.DAnalysisSessionImpl;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.impl.ViewpointFactoryImpl;

/**
 * The sessions of the collaborative product: a Sirius session on a local representations file,
 * which can be connected to a repository. Once connected, its resource set holds the repository's
 * resources through one transaction, and a save commits them unless the user chose to save locally.
 */
public class CollaborativeDAnalysisSessionImpl extends DAnalysisSessionImpl implements CollaborativeSession {

	private CDORepositoryManager repositoryManager;

	private CollaborativeSavingPolicy savingPolicy;

	/**
	 * Starts from the preference and is reset to it after every save, so a choice made with
	 * setCommitOnSave covers one save only.
	 */
	private boolean commitOnSave = CDOSiriusActivator.getDefault()
			.getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_BY_DEFAULT_COMMIT_ON_SAVE);

	/**
	 * Creates the session on a representations file.
	 * 
	 * @param sessionResourceURI
	 *            the URI of the representations file
	 */
	public CollaborativeDAnalysisSessionImpl(URI sessionResourceURI) {
		super(sessionResourceURI);
	}

	@Override
	public CDORepositoryManager getRepositoryManager() throws RepositoryConnectionException {
		// Null until connect is called.
		return repositoryManager;
	}

	@Override
	public void connect(RepositoryConfig repositoryConfig) throws RepositoryConnectionException {
		repositoryManager = CDORepositoryManagerRegistry.getRepositoryManager(repositoryConfig, getSessionResource());
		// Gets the transaction at once, so a connection that cannot give one fails here rather
		// than at first use.
		getTransaction();
	}

	@Override
	public DAnalysis addRemoteRepresentationsSet(String path) throws RepositoryConnectionException {
		CDOTransaction transaction = getTransaction();
		CDOResource resource = transaction.getOrCreateResource(path);
		// A one-element array, because the anonymous command cannot assign a local variable; it is
		// read after the command has run.
		DAnalysis[] remoteAnalysis = new DAnalysis[1];
		getTransactionalEditingDomain().getCommandStack().execute(new RecordingCommand(getTransactionalEditingDomain()) {
			@Override
			protected void doExecute() {
				// A resource that is new or empty gets a fresh analysis. Otherwise its first root
				// is used and must be a DAnalysis, or the cast throws.
				if (resource.getContents().isEmpty()) {
					resource.getContents().add(ViewpointFactoryImpl.createDAnalysis());
				}
				remoteAnalysis[0] = (DAnalysis) resource.getContents().get(0);
				// Checked first, so calling this twice with the same path references the analysis
				// only once.
				if (!getMainAnalysis().getReferencedAnalysis().contains(remoteAnalysis[0])) {
					getMainAnalysis().getReferencedAnalysis().add(remoteAnalysis[0]);
				}
			}
		});
		return remoteAnalysis[0];
	}

	@Override
	public void setCommitOnSave(boolean commitOnSave) {
		this.commitOnSave = commitOnSave;
	}

	@Override
	public boolean isCommitOnSave() {
		return commitOnSave;
	}

	/**
	 * Commits the repository's resources when the session commits on save, then saves the local files and
	 * marks the session saved, so that the refresh the commit runs first leaves the session saved. The
	 * choice of committing holds for this save only: the next one commits as the preference says.
	 * 
	 * @throws LockedInstanceException
	 *             when the commit is refused because another user has locked changed objects; the session
	 *             then stays unsaved
	 */
	@Override
	public void save(IProgressMonitor monitor) {
		// Read before the reset, so the preference comes back even when the commit below throws.
		boolean commit = commitOnSave;
		commitOnSave = CDOSiriusActivator.getDefault()
				.getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_BY_DEFAULT_COMMIT_ON_SAVE);
		// Without a repository, or when the user chose to save locally, only the local files are
		// saved.
		if (repositoryManager != null && commit) {
			getSavingPolicy().save(getAllSessionResources(), null, monitor);
		}
		super.save(monitor);
	}

	/**
	 * Returns the policy that commits the session's transaction; without a repository, the
	 * policy of a local session.
	 */
	@Override
	public SavingPolicy getSavingPolicy() {
		// Before connect, the session saves as a plain Sirius session.
		if (repositoryManager == null) {
			return super.getSavingPolicy();
		}
		if (savingPolicy == null) {
			// Created once, on the first call after connect. It is given the method rather than a
			// transaction, so each save gets the transaction through getTransaction at that time.
			savingPolicy = new CollaborativeSavingPolicy(getTransactionalEditingDomain(), this::getTransaction);
		}
		return savingPolicy;
	}

	@Override
	public void close(IProgressMonitor monitor) {
		if (repositoryManager != null) {
			try {
				// The repository transaction is closed before Sirius closes the session.
				repositoryManager.closeTransaction(getTransaction());
			} catch (RepositoryConnectionException e) {
				// The repository is lost: there is no transaction left to close.
			}
		}
		super.close(monitor);
	}

	private CDOTransaction getTransaction() {
		if (repositoryManager == null) {
			// Every use of the transaction before connect fails here.
			throw new RepositoryConnectionException("The session is not connected to a repository"); //$NON-NLS-1$
		}
		return repositoryManager.getOrCreateTransaction(this);
	}
}
