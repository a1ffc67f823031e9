package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;

/**
 * Contains the basic properties to make a wizard that stores some content in a remote resource.
 *
 */
public abstract class AbstractRemoteWizard extends Wizard {
	/**
	 * True if the the finish method of the WizardDialog is called.
	 */
	protected boolean finished;

	/**
	 * A {@link Session} that allows to work on a memory resource.
	 */
	private Session memorySession;

	/**
	 * Returns the memory Session.
	 *
	 * @return a memory session;
	 */
	protected Session getMemorySession() {
		// Created lazily on first use under a fixed memory: URI, then shared by every later call
		// until dispose.
		if (memorySession == null) {
			memorySession = SessionManager.INSTANCE.getSession(URI.createURI("memory:/temp/temp.aird"), new NullProgressMonitor()); //$NON-NLS-1$
		}
		return memorySession;
	}

	/**
	 * Creates a default repository config.
	 */
	protected RepositoryConfig createDefaultRepositoryConfig(){
		return CDOConfigUtils.createDefaultRepositoryConfig();
	}


	/**
	 * @see org.eclipse.jface.wizard.IWizard#dispose()
	 */
	@Override
	public void dispose() {
		// The memory session is closed before the superclass disposes. The field is cleared so a
		// later call would create a new session.
		if (memorySession != null) {
			memorySession.close(new NullProgressMonitor());
			memorySession = null;
		}
		super.dispose();
	}
}
