package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import com.google.common.collect.Sets;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.session.CollabSessionSavingService;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.sirius.ui.business.api.session.SessionUIManager;
import org.eclipse.sirius.ui.business.api.viewpoint.ViewpointSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Base wizard that creates or reuses a local workspace project for remote content and then
 * finishes setting up the session.
 */
public abstract class AbstractCreateLocalProjectRemoteWizard extends AbstractRemoteWizard {
	/**
	 * A {@link CollabSessionSavingService} used in order to provide more
	 * details about any issue met during the session saving process.
	 */
	private CollabSessionSavingService collabSessionSavingService = new CollabSessionSavingService();

	/**
	 * Behavior allowing to do something before session creation.
	 */
	protected void preSessionCreation() {
		// nothing to do by default
	}

	/**
	 * Common post session creation behavior: saves the session, opens the UI
	 * session, possibly opens the Viewpoint selection dialog (if semantic
	 * resources exist in the given session), saves the session again and
	 * optionally executes the additional behavior.
	 * 
	 * @param session
	 *            the session
	 * @param monitor
	 *            the progress monitor
	 * @param additionalBehavior
	 *            the additional behaviour (can be <code>null</code>)
	 * @throws CoreException
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 */
	protected void postSessionCreation(final Session session, final IProgressMonitor monitor,
			final Runnable additionalBehavior) throws CoreException, InvocationTargetException, InterruptedException {
		// The first save runs on the caller's thread before any UI work. A locked instance aborts
		// here with an OperationCanceledException.
		saveSession(session, monitor);

		// Opening the UI session and the dialog must happen on the display thread. asyncExec
		// returns at once, so this method ends before either has run.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					IEditingSession uiSession = SessionUIManager.INSTANCE.getOrCreateUISession(session);
					uiSession.open();

					// fork=false keeps the runnable on the UI thread, which the dialogs need.
					// cancelable=false means the user cannot interrupt the second save.
					new ProgressMonitorDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell()).run(false,
							false, new IRunnableWithProgress() {

								public void run(IProgressMonitor monitor) throws InvocationTargetException,
										InterruptedException {
									// The viewpoint selection dialog is offered only when the
									// session has semantic resources.
									if (!session.getSemanticResources().isEmpty()) {
										ViewpointSelection.openViewpointsSelectionDialog(session, false);
									}
									// Need to save the session again
									saveSession(session, monitor);
									// The extra behavior runs only after the second save has
									// succeeded.
									if (additionalBehavior != null) {
										additionalBehavior.run();
									}
								}
							});
				} catch (InvocationTargetException e) {
					// Failures happen asynchronously after the caller has returned, so they are
					// logged rather than rethrown.
					CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getLocalizedMessage(), e);
				} catch (InterruptedException e) {
					CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getLocalizedMessage(), e);
				}
			}
		});
	}

	/**
	 * Saves the session or throws an exception with a dedicated message if
	 * some instances are locked.
	 * 
	 * @param session
	 *            the session to save
	 * @param monitor
	 *            the progress monitor
	 */
	protected void saveSession(final Session session, IProgressMonitor monitor) throws OperationCanceledException {
		try {
			session.save(monitor);
		} catch (LockedInstanceException e) {
			// Replaces the locked-instance error with a message giving more detail on the lock.
			// The cancellation carries that message to the caller.
			throw new OperationCanceledException(collabSessionSavingService.getWarnMessageConcerningSave(e, session));
		}
	}

	/**
	 * Ensures the local project with the given name exists, is open and has
	 * the expected natures.
	 * 
	 * @param projectName
	 *            the name of the project to create.
	 * @return <code>true</code> if the project already exist, else
	 *         <code>false</code>.
	 */
	protected boolean ensureLocalProjectExists(final String projectName, IProgressMonitor monitor)
			throws CoreException {
		boolean projectExistedAlready = false;
		try {
			// Three units of work: creating the project, opening it and storing the description.
			// Each step consumes one unit through a SubProgressMonitor.
			monitor.beginTask(Messages.AbstractCreateLocalProjectRemoteWizard_initProjectTaskName, 3);

			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

			projectExistedAlready = project.exists();
			if (!projectExistedAlready) {
				createLocalProject(project, monitor);
			}
			if (!project.isOpen()) {
				project.open(new SubProgressMonitor(monitor, 1));
			}

			IProjectDescription description = project.getDescription();

			// LinkedHashSet keeps the project's existing nature order. The union lists the
			// expected natures first, then the existing ones not already present, with duplicates
			// dropped. For example, existing [java] plus expected [modelingproject] gives
			// [modelingproject, java].
			Set<String> currentNatures = new LinkedHashSet<String>(Arrays.asList(description.getNatureIds()));
			Set<String> expectedCollaborativeNatures = getNaturesID();

			Set<String> allNatures = Sets.union(expectedCollaborativeNatures, currentNatures);

			String[] allNaturesAsArray = allNatures.toArray(new String[allNatures.size()]);
			description.setNatureIds(allNaturesAsArray);

			// The description is written back even when no nature was added. Existing natures are
			// never removed.
			project.setDescription(description, new SubProgressMonitor(monitor, 1));
		} finally {
			monitor.done();
		}
		// Reports whether the project existed before this call; false means it was just created.
		return projectExistedAlready;
	}

	/**
	 * Creates the local project.
	 * 
	 * @param project
	 *            the {@link IProject} to create on the local workspace.
	 * @param monitor
	 *            a progress monitor.
	 * @throws CoreException
	 *             thrown if we can't create the local project.
	 */
	protected void createLocalProject(final IProject project, final IProgressMonitor monitor) throws CoreException {
		project.create(new SubProgressMonitor(monitor, 1));
	}

	/**
	 * Refreshes the workspace project with the given name.
	 */
	protected void refreshProject(String projectName) {
		// There is no caller monitor here, so progress goes to a monitor that reports nowhere.
		// Refresh failures are logged, not thrown.
		SubMonitor monitor = SubMonitor.convert(null, 1);
		IResource projectRes = ResourcesPlugin.getWorkspace().getRoot().findMember(projectName);
		if (projectRes != null && projectRes.exists()) {
			try {
				projectRes.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			} catch (CoreException e) {
				CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getMessage(), e);
			} finally {
				monitor.done();
			}
		}
	}

	/**
	 * Subclasses may override this to add natures. The result is merged into the project's natures
	 * and never replaces them.
	 */
	protected Set<String> getNaturesID() {
		Set<String> natureIDs = new LinkedHashSet<String>();
		natureIDs.add(ModelingProject.NATURE_ID);
		return natureIDs;
	}

	public String getLocalProjectNameFromRemote(String resourcePath) {
		// The first path segment names the project, and an empty path yields "". Every ".aird"
		// occurrence is removed, so "/demo.aird/x" gives "demo".
		String projectName = new Path(resourcePath).segment(0);
		if (projectName == null) {
			projectName = "";
		}
		if (projectName.endsWith("aird")) {
			projectName = projectName.replace(".aird", "");
		}

		return projectName;
	}
}
