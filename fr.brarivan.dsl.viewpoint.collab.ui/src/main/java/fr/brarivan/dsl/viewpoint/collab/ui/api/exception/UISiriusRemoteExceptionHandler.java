/*
 * Extends the default remote-exception handling with workbench feedback when a collaborative
 * repository connection breaks or a durable locking ID is rejected. On server deactivation it
 * closes any open session matching the repository through a background job. On a network breakdown
 * it queues a UI-thread runnable that shows one error dialog, logs, closes editors and clears the
 * manager's pending-connection entry, while the calling thread marks the session's project invalid
 * with an error marker. Display work is posted with asyncExec, so these handlers return before the
 * user sees anything.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.exception;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.exception.DefaultSiriusRemoteExceptionHandler;
import fr.brarivan.dsl.viewpoint.collab.api.exception.ISiriusRemoteExceptionHandler;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.session.CloseUISessionsByJob;

import java.util.Optional;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.common.tools.api.util.MarkerUtil;
import org.eclipse.sirius.common.ui.tools.api.util.EclipseUIUtil;
import org.eclipse.sirius.ext.base.Option;
import org.eclipse.sirius.ui.tools.api.project.ModelingProjectManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

public class UISiriusRemoteExceptionHandler extends DefaultSiriusRemoteExceptionHandler {
	
	/**
	 * Declared as an inner class so it can reach repositoriesWithConnectionPending. It has to run
	 * on the UI thread, since it reads shells and opens dialogs.
	 */
	private final class InformEndUserAboutNetworkBreakdownRunnable implements Runnable {
		private boolean closeAllEditors;
		private String errorMessage;
		private CDORepositoryManager manager;
		/**
		 * When present and still existing, this project is refreshed in the Model Explorer view;
		 * informEndUserAboutNetworkBreakdown passes an empty value, which skips the refresh.
		 */
		private Optional<IProject> sharedModelingProject;

		InformEndUserAboutNetworkBreakdownRunnable(CDORepositoryManager manager, String errorMessage,
				boolean closeAllEditors, Optional<IProject> sharedModelingProject) {
			this.errorMessage = errorMessage;
			this.closeAllEditors = closeAllEditors;
			this.manager = manager;
			this.sharedModelingProject = sharedModelingProject;
		}

		@Override
		public void run() {

			// An open dialog is detected by its shell title, so breakdowns reported close together
			// show one error dialog. The logging, editor closing and cleanup below still run for
			// each report.
			boolean dialogAlreadyDisplayed = false; 
			String dialogTitle = Messages.UISiriusRemoteExceptionHandler_networkBreakdownDialogTitle;
			// Avoid to display two dialogs simultaneously
			for(Shell shell : PlatformUI.getWorkbench().getDisplay().getShells()) {
				if(dialogTitle.equals(shell.getText())) {
					dialogAlreadyDisplayed = true;
					break;
				}
			}
			if (!dialogAlreadyDisplayed) {	
				MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
						dialogTitle, errorMessage);
			}

			CDOSiriusActivator.getDefault().getLog()
					.log(new Status(IStatus.ERROR, CDOSiriusActivator.PLUGIN_ID, errorMessage));

			if (this.closeAllEditors) {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				IWorkbenchPage page = window.getActivePage();
				if (page != null) {
					// Passing false closes every editor without asking to save changes.
					page.closeAllEditors(false);
				}
			}
			
			/*
			 * Refresh the shared project in the explorer to show the invalidated
			 * modeling file.
			 */
			if (this.sharedModelingProject.isPresent()) {
				IProject project = this.sharedModelingProject.get();
				if(project.exists()) {
					IViewPart view = EclipseUIUtil.getView("org.eclipse.sirius.ui.tools.views.model.explorer");
					if (view instanceof CommonNavigator) {
						CommonNavigator commonNavigator = (CommonNavigator) view;
						commonNavigator.getCommonViewer().refresh(this.sharedModelingProject.get());
					}
				}
			}

			// Runs last, so the manager stays in repositoriesWithConnectionPending until the user
			// has been informed and the editors are closed.
			repositoriesWithConnectionPending.remove(manager);
		}
	}

	/**
	 * The superclass handling runs first. The session is then looked up by a URI built from the
	 * repository manager's id, and only an open session is closed.
	 */
	@Override
	public void handleRemoteServerDeactivation(CDORepositoryManager repositoryManager) {
		super.handleRemoteServerDeactivation(repositoryManager);

		final Session session = SessionManager.INSTANCE.getExistingSession(URI.createURI(repositoryManager.getId()));
		if (session != null && session.isOpen()) {

			// Editors are not closed here; the session-closing job tells the user with the message.
			CloseUISessionsByJob closeUISessionsByJob = new CloseUISessionsByJob(session, repositoryManager, ISiriusRemoteExceptionHandler.SERVER_NOT_REACHABLE_ERROR_MESSAGE);
			// Running this as a job lets this method return without waiting for the session to
			// close.
			closeUISessionsByJob.schedule();
		}

	}
	
	/**
	 * If the session resource of <code>session</code> has a platform resource
	 * URI, then return the IProject that has the same name as the first
	 * segment of the session resource URI. Else return an empty optional.
	 * 
	 * @param session
	 *            which session resource is looked up to find its parent IProject.
	 * @return the IProject that has the same name as the first segment of the
	 *         session resource URI, else an empty optional.
	 */
	private Optional<IProject> getSharedModelingProject(final Session session) {
		Resource sessionResource = session.getSessionResource();
		if (sessionResource != null) {
			URI sessionResourceURI = sessionResource.getURI();
			if (sessionResourceURI.isPlatformResource()) {
				return Optional.ofNullable(ResourcesPlugin.getWorkspace().getRoot().getProject(sessionResourceURI.segment(1)));
			}
		}
		return Optional.empty();
	}

	/**
	 * The runnable is queued with closeAllEditors set, and the marking below runs at once on the
	 * calling thread, so the project can already be invalid before the dialog appears.
	 */
	protected void informEndUserAboutNetworkBreakdown(CDORepositoryManager manager, String errorMessage, Optional<URI> sessionResourceURI) {

		Runnable runnable = new InformEndUserAboutNetworkBreakdownRunnable(manager, errorMessage, true, Optional.empty());
		Display.getDefault().asyncExec(runnable);

		// Mark the shared project as invalid.
		if(sessionResourceURI.isPresent()) {
			ModelingProjectManager.INSTANCE.clearCache(sessionResourceURI.get());
			if(sessionResourceURI.get().isPlatformResource()) {
				// For example, with platform:/resource/Shared/model.aird the segments are
				// resource, Shared and model.aird, so segment(1) names the project Shared, and the
				// marker location becomes /Shared/model.aird.
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(sessionResourceURI.get().segment(1));
				// add a marker indicating why the project has been invalidated
				Optional<IMarker> optionalMarker = MarkerUtil.addMarkerFor(project, errorMessage, IMarker.SEVERITY_ERROR, "org.eclipse.sirius.modelingMarker");
				if (optionalMarker.isPresent()) {
					MarkerUtil.setAttribute(optionalMarker.get(), IMarker.LOCATION, sessionResourceURI.get().toPlatformString(true));
				}
				// The project is flagged invalid only when it resolves as a ModelingProject;
				// otherwise it keeps just the marker.
				Option<ModelingProject> optionalModelingProject = ModelingProject.asModelingProject(project);
				if (optionalModelingProject.some()) {
					optionalModelingProject.get().setValid(false);
				}
			}
		}
	}

	/**
	 * The warning is logged at once on the calling thread, while the dialog is posted to the UI
	 * thread and shown later.
	 */
	public void handleInvalidDurableLockingID(CDORepositoryManager repositoryManager) {

		final String errorMessage = Messages.UISiriusRemoteExceptionHandler_invalidDurableLockingIdError;
		CDOSiriusActivator.getDefault().getLog().log(new Status(IStatus.WARNING, CDOSiriusActivator.PLUGIN_ID, errorMessage));

		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						Messages.UISiriusRemoteExceptionHandler_invalidDurableLockingIdDialogTitle,
						errorMessage);
			}
		});

	}
}
