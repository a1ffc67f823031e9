/*
 * Workspace job that uploads dropped local semantic resources into each Sirius session's CDO
 * repository and then adds them to that session. For each session it maps every local URI to a
 * path under the folder of the session's first repository resource. It imports the files with a
 * commit comment listing those paths and runs one compound command adding every remote resource.
 * Finally it copies each dropped file back to its original location, when one is set, and deletes
 * it. A failure stops the remaining sessions, while sessions already handled keep their changes.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import com.google.common.collect.Iterables;

import fr.brarivan.dsl.viewpoint.collab.api.CDOImporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.commands.AddRemoteResourceCommand;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.util.URI;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.tools.api.SiriusPlugin;

public class MoveLocalResourceToRepoJob extends WorkspaceJob {

	/**
	 * Family key checked by belongsTo, so the job manager can find, join or cancel these jobs
	 * through this value.
	 */
	public static final String FAMILY = MoveLocalResourceToRepoJob.class.getName();

	private static final String DELIMITER = "/";

	/**
	 * Per session, the dropped resources to upload; the job only reads this map.
	 */
	private Map<Session, Set<DropSemanticResourceData>> semanticResourcesURIsToMoveToModelRepoPerSession;

	public MoveLocalResourceToRepoJob(
			Map<Session, Set<DropSemanticResourceData>> semanticResourcesURIsToMoveToModelRepoPerSession) {
		super(Messages.MoveLocalResourceToRepoJob_name);
		this.semanticResourcesURIsToMoveToModelRepoPerSession = semanticResourcesURIsToMoveToModelRepoPerSession;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.core.resources.WorkspaceJob#runInWorkspace(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {
		try {
			// Four units of work are allotted per session.
			monitor.beginTask(Messages.MoveLocalResourceToRepoJob_uploadDropppedResourceTaskName,
					semanticResourcesURIsToMoveToModelRepoPerSession.size() * 4);
			for (Session session : this.semanticResourcesURIsToMoveToModelRepoPerSession.keySet()) {
				Set<DropSemanticResourceData> semanticResourcesURIsToMove = this.semanticResourcesURIsToMoveToModelRepoPerSession
						.get(session);
				Set<URI> localResourceToExports = getLocalResourceToExportURIs(semanticResourcesURIsToMove);

				Map<String, String> localToRemoteResourceURIMapping = new LinkedHashMap<String, String>();

				// Collects one line per target path; the lines are appended to the commit comment
				// below.
				StringBuilder resourcesInfo = new StringBuilder();
				String targetRepositoryFolderPath = getTargetRepositoryFolderPath(session);

				for (URI localResourceToExport : localResourceToExports) {

					// Drops the first two URI segments: segments resource, proj, dir and m.ecore
					// give the relative path dir/m.ecore.
					String localResourceRelativePath = localResourceToExport.segmentsList()
							.subList(2, localResourceToExport.segmentsList().size()).stream()
							.collect(Collectors.joining(DELIMITER));

					// With target folder /team/proj this gives /team/proj/dir/m.ecore. The map is
					// keyed by the local URI string so the import and the add step use the same
					// path.
					String expectedRepositoryPath = new StringBuilder(targetRepositoryFolderPath).append(DELIMITER)
							.append(localResourceRelativePath).toString();
					localToRemoteResourceURIMapping.put(localResourceToExport.toString(), expectedRepositoryPath);
					resourcesInfo.append(" ").append(expectedRepositoryPath).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
				}

				CDORepositoryManager repositoryManager = CDORepositoryManagerRegistry.getRepositoryManager(session);

				CDOImporter cdoImporter = new CDOImporter();
				// The comment is a fixed tag followed by the listed target paths.
				cdoImporter.setCommitComment(new StringBuilder("[Export][Job][Semantic]") //$NON-NLS-1$
						.append(resourcesInfo.toString()).toString());

				// Runs before the add commands, which are built from the same mapped paths.
				cdoImporter.importLocalFilesIntoRepository(localResourceToExports, repositoryManager, false,
						localToRemoteResourceURIMapping, monitor);

				monitor.worked(1);
				CompoundCommand compoundCommand = new CompoundCommand();

				for (URI localResourceToExport : localResourceToExports) {
					// Combines the session's transaction with the mapped path into a CDO resource
					// URI.
					URI exportedResourceURI = CDOURIUtil.createResourceURI(
							repositoryManager.getOrCreateTransaction(session).getSession(),
							localToRemoteResourceURIMapping.get(localResourceToExport.toString()));

					Command addSemanticResourceCommand = new AddRemoteResourceCommand(
							(CollaborativeSession) session, repositoryManager, exportedResourceURI,
							new SubProgressMonitor(monitor, 1));

					compoundCommand.append(addSemanticResourceCommand);

				}

				// Runs through the session's command stack, so every addition for this session is
				// one command.
				session.getTransactionalEditingDomain().getCommandStack().execute(compoundCommand);

				// Local files are touched only after the import and the add command returned; an
				// exception earlier leaves them where they were.
				for (DropSemanticResourceData dropSemanticResourceData : semanticResourcesURIsToMove) {
					IPath originalLocalResourcePath = dropSemanticResourceData.getOriginalLocalResourcePath();
					IFile droppedLocalResourceFile = dropSemanticResourceData.getDroppedLocalResourceFile();
					if (originalLocalResourcePath != null && !originalLocalResourcePath.isEmpty()) {
						// The copy must happen before the delete below removes the dropped file.
						droppedLocalResourceFile.copy(originalLocalResourcePath, true,
								new SubProgressMonitor(monitor, -1));
						monitor.worked(1);
					}

					droppedLocalResourceFile.delete(true, new SubProgressMonitor(monitor, -1));
				}
				monitor.worked(1);
			}
		} catch (final RepositoryConnectionException e) {
			// Connection, commit and state errors are logged but still end in OK status, so the
			// failure appears only in the log.
			CDOSiriusUIActivator.getDefault().getLog()
					.log(new Status(IStatus.ERROR, CDOSiriusUIActivator.ID, e.getMessage()));
			return Status.OK_STATUS;
		} catch (CommitException e) {
			CDOSiriusUIActivator.getDefault().getLog()
					.log(new Status(IStatus.ERROR, CDOSiriusUIActivator.ID, e.getMessage()));
			return Status.OK_STATUS;
		} catch (final IllegalStateException e) {
			CDOSiriusUIActivator.getDefault().getLog()
					.log(new Status(IStatus.ERROR, CDOSiriusUIActivator.ID, e.getMessage()));
			return Status.OK_STATUS;
		} catch (OperationCanceledException e) {
			// Cancellation is the only case reported with CANCEL status.
			return Status.CANCEL_STATUS;
		} catch (final CoreException e) {
			// Core errors are logged with their own status in the Sirius log.
			SiriusPlugin.getDefault().getLog().log(e.getStatus());
			return Status.OK_STATUS;
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	/**
	 * Keeps the order of the drop data, and equal URIs collapse into one entry.
	 */
	private Set<URI> getLocalResourceToExportURIs(Set<DropSemanticResourceData> semanticResourcesURIsToMove) {
		Set<URI> localResourceToExportURIs = new LinkedHashSet<URI>();
		for (DropSemanticResourceData dropSemanticResourceData : semanticResourcesURIsToMove) {
			localResourceToExportURIs.add(dropSemanticResourceData.getLocalWorkspaceResourceURI());
		}
		return localResourceToExportURIs;
	}

	/**
	 * Takes the path of the first CDOResource among the session resources and cuts it at its last
	 * slash, so /team/proj/main.aird gives /team/proj. A session with no repository resource
	 * raises RepositoryConnectionException, which runInWorkspace logs.
	 */
	private String getTargetRepositoryFolderPath(Session session) throws RepositoryConnectionException {
		Iterable<CDOResource> remoteSessionResources = Iterables.filter(session.getAllSessionResources(),
				CDOResource.class);
		if (remoteSessionResources.iterator().hasNext()) {
			String targetFolderPath = remoteSessionResources.iterator().next().getPath();
			targetFolderPath = targetFolderPath.substring(0, targetFolderPath.lastIndexOf(DELIMITER));
			return targetFolderPath;
		} else {
			throw new RepositoryConnectionException(MessageFormat
					.format(Messages.MoveLocalResourceToRepoJob_noFoundTargerRepositoryFolder, session.getSessionResource().getURI()));
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
	 */
	@Override
	public boolean belongsTo(final Object family) {
		return FAMILY.equals(family);
	}
}
