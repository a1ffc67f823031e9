package fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoteresource;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Adds a remote model to a collaborative session as a semantic resource: either a new resource
 * created in the repository with a root element of the chosen class, or a resource already there.
 * Nothing is committed: the session's next save does it.
 */
public class RemoteResourceAdditionRunnable implements IRunnableWithProgress {

	private final boolean createNewResource;

	private final CDOTransaction transaction;

	private final CollaborativeSession collaborativeSession;

	private final String resourcePath;

	private final EPackage ePackage;

	private final String rootEClassName;

	/**
	 * Creates the runnable.
	 * 
	 * @param createNewResource
	 *            true to create the resource, false to add an existing one
	 * @param transaction
	 *            the transaction over the session's resource set
	 * @param collaborativeSession
	 *            the session the resource is added to
	 * @param resourcePath
	 *            the path of the resource in the repository, such as "/project/newModel.ecore"
	 * @param ePackage
	 *            the metamodel of the root element of a new resource
	 * @param rootEClassName
	 *            the name of the class of that root element
	 */
	public RemoteResourceAdditionRunnable(boolean createNewResource, CDOTransaction transaction,
			CollaborativeSession collaborativeSession, String resourcePath, EPackage ePackage, String rootEClassName) {
		this.createNewResource = createNewResource;
		this.transaction = transaction;
		this.collaborativeSession = collaborativeSession;
		this.resourcePath = resourcePath;
		this.ePackage = ePackage;
		this.rootEClassName = rootEClassName;
	}

	@Override
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(Messages.RemoteResourceAdditionRunnable_remoteResourceAdditionTaskName, IProgressMonitor.UNKNOWN);
		final TransactionalEditingDomain domain = collaborativeSession.getTransactionalEditingDomain();
		// The command stack would only log a failure, so it is kept and reported after the command.
		final RuntimeException[] failure = new RuntimeException[1];
		try {
			// Model changes have to run inside the editing domain's write transaction; the
			// RecordingCommand gives one, and the changes are recorded on the session's command
			// stack.
			domain.getCommandStack().execute(new RecordingCommand(domain) {
				@Override
				protected void doExecute() {
					try {
						CDOResource resource;
						if (createNewResource) {
							resource = transaction.createResource(resourcePath);
							// A name that matches no classifier, or that names a data type, makes
							// this line throw a RuntimeException, which is caught below and
							// reported like any other failure.
							resource.getContents().add(EcoreUtil.create((EClass) ePackage.getEClassifier(rootEClassName)));
						} else {
							resource = transaction.getResource(resourcePath);
						}
						collaborativeSession.addSemanticResource(resource.getURI(), monitor);
					} catch (RuntimeException e) {
						// Catching here lets the command end normally; failure[0] carries the
						// exception out of the anonymous class.
						failure[0] = e;
					}
				}
			});
		} finally {
			// Runs even when execute itself throws, so the progress task is always closed.
			monitor.done();
		}
		// The failure is logged first, then thrown again with the exception as its cause, so the
		// caller of run gets it as an InvocationTargetException.
		if (failure[0] != null) {
			CDOSiriusUIActivator.getDefault().log(IStatus.ERROR,
					Messages.RemoteResourceAdditionRunnable_addingResourceErrorLogMessage, failure[0]);
			throw new InvocationTargetException(failure[0], Messages.RemoteResourceAdditionRunnable_addingResourceErrorMessage);
		}
	}
}
