package fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards;

import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.EnterRepositoryLocationWizardPage;

import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Abstract class for Repository new resources wizards. Offers delegation
 * helpers methods to have a common face.
 */
public abstract class AbstractRemoteNewWizard extends Wizard implements INewWizard {

	protected CollaborativeSession selectedCollaborativeSession;

	protected EnterRepositoryLocationWizardPage repositoryLocationPage;

	protected IWorkbench workbench;

	protected AbstractRemoteNewWizard(CollaborativeSession selectedSession) {
		this.selectedCollaborativeSession = selectedSession;
	}

	protected AbstractRemoteNewWizard() {
		// Nothing to do
	}

	public IWorkbench getWorkbench() {
		return this.workbench;
	}

	/**
	 * Closes the page's transaction only when it was not opened through the selected session's
	 * repository manager (or no session is selected), so a transaction that session still uses
	 * stays open. Always returns true, so cancelling is never blocked.
	 */
	@Override
	public boolean performCancel() {
		if (repositoryLocationPage != null) {
			CDOTransaction transaction = repositoryLocationPage.getTransaction();
			if (transaction != null) {
				try {
					// Comparison is by identity. If the session cannot be reached, the page's
					// transaction is closed anyway.
					if (selectedCollaborativeSession == null || selectedCollaborativeSession.getRepositoryManager() != repositoryLocationPage
							.getRepositoryManager()) {
						// The transaction is a fresh one and it is time to
						// release it locally
						repositoryLocationPage.getRepositoryManager().closeTransaction(transaction);
					}

				} catch (RepositoryConnectionException e) {
					// Offline case => release the transaction.
					repositoryLocationPage.getRepositoryManager().closeTransaction(transaction);
				}

			}
		}
		return true;
	}

}
