package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.AbstractImporterExporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDOExporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.backup.BackupUnit;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoterepresentations.ImportOptionsPage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.cdo.common.util.CDOPackageNotFoundException;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.xmi.UnresolvedReferenceException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * The wizard managing the import process of a model from a CDO repository.
 * 
 */
public class ImportModelFromRemoteWizard extends AbstractCreateLocalProjectRemoteWizard implements IImportWizard {

    private static final String WIZARD_TITLE = Messages.CDOActionsFactory_importModelFromReote;

    /**
     * The page asking the repository location
     */
    protected EnterRepositoryLocationWizardPage repositoryLocationPage;

    /**
     * The page allowing to choose the project content to export
     */
    protected SelectRemoteResourceAndLocalProjectNamePage selectRemoteResourcePage;

    /**
     * The page containing multiple options for the import process.
     */
    protected ImportOptionsPage optionsPage;

    /**
     * A map with a {@link BackupUnit} for each project concerned by the wizard
     */
    protected Map<String, BackupUnit> backupMap;

    /**
     * A cache of the list of the currently processed projects
     */
    protected Set<String> alreadyProcessedProjects;

    /**
     * Cleared only while the buttons are refreshed after a failed import.
     */
    private boolean canFinish = true;

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        setWindowTitle(WIZARD_TITLE);
        setNeedsProgressMonitor(true);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {
        final Session memorySession = getMemorySession();

        repositoryLocationPage = new EnterRepositoryLocationWizardPage("locationPage", memorySession, //$NON-NLS-1$
                CDOConfigUtils.createDefaultRepositoryConfig());
        repositoryLocationPage.setTitle(WIZARD_TITLE);
        addPage(repositoryLocationPage);

        selectRemoteResourcePage = getSelectRemoteResourceAndLocalProjectNamePage(memorySession);
        selectRemoteResourcePage.activateOverrideGroup(true);
        selectRemoteResourcePage.setTitle(WIZARD_TITLE);
        addPage(selectRemoteResourcePage);

        optionsPage = new ImportOptionsPage(WIZARD_TITLE);
        optionsPage.setTitle(WIZARD_TITLE);
        addPage(optionsPage);
    }

    /**
     * The method allowing to get the SelectRemoteResourceAndLocalProjectNamePage.
     * 
     * @param memorySession
     *            the memory session.
     * @return the SelectRemoteResourceAndLocalProjectNamePage.
     */
    protected SelectRemoteResourceAndLocalProjectNamePage getSelectRemoteResourceAndLocalProjectNamePage(
            final Session memorySession) {
        return new SelectRemoteResourceAndLocalProjectNamePage(memorySession, "selectPage", //$NON-NLS-1$
                Messages.ImportModelFromRemoteWizard_sharedProjectSelectionPageName,
                Messages.ImportModelFromRemoteWizard_sharedProjectSelectionPageDescription, this);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
     */
    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        IWizardPage nextPage = super.getNextPage(page);
        // Done every time navigation reaches the selection page, so that page always uses the
        // location page's current transaction.
        if (nextPage == selectRemoteResourcePage) {
            // Pass the transaction of the location page to the resource
            // selection page.
            selectRemoteResourcePage.setTransaction(repositoryLocationPage.getTransaction());

        }

        if (page == repositoryLocationPage) {
            repositoryLocationPage.saveDialogSettings();
        }
        return nextPage;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.wizard.IWizard#performFinish()
     */
    public boolean performFinish() {

        CDOSiriusUIActivator
                .getDefault()
                .log(IStatus.INFO,
                        "Wizard->FINISH IMPORT"); //$NON-NLS-1$

        // Reset before each run because ImportOperation sets it only on full success.
        finished = false;

        try {
            // Runs forked and not cancelable from the dialog. finished is set only by
            // ImportOperation, so any failure caught here leaves it false.
            getContainer().run(true, false, new ImportOperation());
        } catch (InvocationTargetException e) {
            CDOSiriusUIActivator.getDefault().getLog()
                    .log(new Status(IStatus.ERROR, CDOSiriusUIActivator.ID, Messages.ImportModelFromRemoteWizard_genericErrorMessage, e));
        } catch (InterruptedException e) {
            CDOSiriusUIActivator.getDefault().getLog()
                    .log(new Status(IStatus.ERROR, CDOSiriusUIActivator.ID, Messages.ImportModelFromRemoteWizard_genericErrorMessage, e));
        }

        if (!finished) {
            // Refresh the buttons while finishing is disallowed, so that
            // they reflect the failed operation.
            canFinish = false;
            getContainer().updateButtons();
            // Restored right after the refresh so later calls to canFinish defer to the superclass
            // again.
            canFinish = true;
        }

        // These steps run whether or not the import succeeded.
        performPostImportProcesses();

        repositoryLocationPage.saveDialogSettings();

        refreshProject(selectRemoteResourcePage.getProjectName());

        return finished;
    }

    /**
     * {@inheritDoc}
     * 
     * @see fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.AbstractStartCDOSiriusSessionWizard#canFinish()
     */
    @Override
    public boolean canFinish() {
        // False only during the button refresh that follows a failed import.
        if (canFinish) {
            return super.canFinish();
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.wizard.IWizard#performCancel()
     */
    public boolean performCancel() {

        CDOSiriusUIActivator
                .getDefault()
                .log(IStatus.INFO,
                        "Wizard->FINISH IMPORT CANCEL"); //$NON-NLS-1$

        return true;
    }

    private static final String SLASH = "/";//$NON-NLS-1$

    /**
     * Computes a mapping to store information about the CDO(Local) Project display name to be given in case the given resource should be placed inside a project
     * which isn't the same as the local project.
     * 
     * @param resourcePath
     *            the resource path inside the CDO structure.
     * @return the computed local and remote project name mapping.
     */
    Map<String, String> computeLocalAndRemoteProjectNameMapping(String resourcePath) {
        String remoteResourceRootFolder = "";//$NON-NLS-1$
        // The remote path starts with a slash, so index 0 of the split is empty and index 1 is the
        // remote project folder. "/Remote/sub/a.aird" splits into ["", "Remote", "sub", "a.aird"],
        // giving "Remote". A path without a slash yields one element and an empty folder name.
        if (resourcePath.split(SLASH).length > 1) {
            remoteResourceRootFolder = resourcePath.split(SLASH)[1];
        }
        String localProjectName = selectRemoteResourcePage.getProjectName();

        // { Remote name --> Local name }
        Map<String, String> localAndRemoteProjectNameMapping = new LinkedHashMap<String, String>();

        // The map stays empty when the remote folder already has the local project name, which
        // means no renaming on export. Both names pass through the same URI conversion so that
        // they compare in the same form.
        if (!remoteResourceRootFolder.equals(localProjectName)) {
            localAndRemoteProjectNameMapping.put(URI.createURI(remoteResourceRootFolder, false).toString(),
                    URI.createURI(localProjectName, false).toString());
        }

        return localAndRemoteProjectNameMapping;
    }

    /**
     * Builds the local aird URI (from resourcePath), then gets and opens the corresponding session.
     * 
     * @param resourcePath
     *            the resource path inside the CDO structure.
     * @param monitor
     *            the monitor to use.
     * @throws CoreException
     *             in case of problem while opening the session.
     * @throws InvocationTargetException
     *             in case of problem while opening the session.
     * @throws InterruptedException
     *             in case of problem while opening the session.
     */
    protected void postSessionCreation(String resourcePath,
            IProgressMonitor monitor) throws CoreException,
            InvocationTargetException, InterruptedException {
        try {
            // Three ticks: one for getting the session, one for opening it and one for the
            // post-creation step.
            monitor.beginTask(Messages.ImportModelFromRemoteWizard_postSessionCreationTaskName, 3);
            // Maps the remote path onto the local project by dropping its first segment. Project
            // "Local" and "/Remote/sub/a.aird" give platform:/resource/Local/sub/a.aird.
            URI localAirdURI = URI.createURI("platform:/resource/" //$NON-NLS-1$
                    + URI.createURI(selectRemoteResourcePage.getProjectName(), false).toString()
                    + SLASH + new Path(resourcePath).removeFirstSegments(1));

            Session session = SessionManager.INSTANCE.getSession(localAirdURI,
                    new SubProgressMonitor(monitor, 1));
            session.open(new SubProgressMonitor(monitor, 1));
            postSessionCreation(session, new SubProgressMonitor(monitor, 1), null);
        } finally {
            monitor.done();
        }
    }

    /**
     * Launches the exportResourcesFromRepository.
     * 
     * @param resourceURIs
     *            the resource URIs to export
     * @param repositoryManager
     *            an opened repository manager to use
     * @param replaceExistingResources
     *            flag to say if we should replace existing resources or not
     * @param exportImageMode
     *            the mode to tell what should be done with images
     * @param localAndRemoteProjectNameMapping
     *            a mapping to store information about the CDO(Local) Project display name to be given in case the given resource should be placed inside a
     *            project which isn't the same as the local project.
     * @param monitor
     *            The progress monitor to use
     * @return the set of exported resource URIs
     * @throws RepositoryConnectionException
     *             in case of a problem while connecting to the remote repository
     * @throws CoreException
     *             in case of a problem while creating/opening a local project
     * @see fr.brarivan.dsl.viewpoint.collab.api.CDOExporter#exportResourcesFromRepository(Set, CDORepositoryManager, boolean,
     *      fr.brarivan.dsl.viewpoint.collab.api.AbstractImporterExporter.ImportExportImageMode, Map, IProgressMonitor)
     */
    protected Set<String> doExportRepositoryResourcesFromRepository(Set<URI> resourceURIs,
            CDORepositoryManager repositoryManager, boolean replaceExistingResources,
            AbstractImporterExporter.ImportExportImageMode exportImageMode,
            Map<String, String> localAndRemoteProjectNameMapping,
            IProgressMonitor monitor) throws RepositoryConnectionException, CoreException {

        CDOExporter cdoExporter = new CDOExporter() {
            /**
             * {@inheritDoc}
             * 
             * @see fr.brarivan.dsl.viewpoint.collab.api.CDOExporter#ensurePathAvailability(java.lang.String)
             */
            @Override
            protected void ensurePathAvailability(String fileFullPath)
                    throws CoreException {
                IProgressMonitor nullMonitor = new NullProgressMonitor();
                IPath parentFolderPath = new Path(fileFullPath).removeLastSegments(1);
                String projectName = parentFolderPath.segment(0);
                // Null when the full path has fewer than two segments; then no project is prepared
                // and no folder is created.
                if (projectName != null) {

                    boolean shouldBackup = selectRemoteResourcePage.isOverride()
                            && selectRemoteResourcePage.getProjectAlreadyExistsInTargetLocation(projectName);
                    IProject project = null;

                    BackupUnit projectBackupUnit = backupMap.get(projectName);

                    // A backup unit exists only for a project already prepared with a backup, so
                    // the project is taken from it and not prepared again.
                    if (projectBackupUnit != null) {
                        project = projectBackupUnit.getProject();
                    } else {
                        // Ensures this callback runs createProjectAndBackupIfNeeded at most once
                        // per project name during one import. A second run with replace set would
                        // delete members of a project that already received exported files.
                        if (!alreadyProcessedProjects.contains(projectName)) {
                            alreadyProcessedProjects.add(projectName);
                            createProjectAndBackupIfNeeded(shouldBackup,
                                    selectRemoteResourcePage.isReplace(),
                                    projectName,
                                    nullMonitor);
                        }
                        project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                    }

                    // create the missing parent folders inside the project
                    parentFolderPath = parentFolderPath.removeFirstSegments(1);
                    // Creates parent folders from the top down, since a folder cannot be created
                    // under a missing parent. For "P/a/b/x.aird" the parent path becomes "a/b" (2
                    // segments): i=2 gives "a", then i=1 gives "a/b".
                    for (int i = parentFolderPath.segmentCount(); i > 0; i--) {
                        IPath folderPath = parentFolderPath.removeLastSegments(i - 1);
                        IFolder folder = project
                                .getFolder(folderPath);
                        if (!folder.exists()) {
                            folder.create(true, true, nullMonitor);
                        }
                    }
                }
            }
        };
        StringBuilder resourcesInfo = new StringBuilder();
        for (URI uri : resourceURIs) {
            resourcesInfo.append(" ").append(uri.toString()).append("\n"); //$NON-NLS-1$//$NON-NLS-2$
        }
        cdoExporter.setCommitComment("[Import][Wizard]" + resourcesInfo.toString()); //$NON-NLS-1$

        return cdoExporter.exportResourcesFromRepository(resourceURIs, repositoryManager, replaceExistingResources, exportImageMode,
                localAndRemoteProjectNameMapping, monitor);
    }

    /**
     * The method allowing the post import processes.
     */
    protected void performPostImportProcesses() {
        // do nothing
    }

    /**
     * close the opened transaction
     */
    @Override
    public void dispose() {
        // The page is null if the wizard is disposed before addPages, and the transaction may have
        // no session. In both cases nothing is closed.
        if (repositoryLocationPage != null) {
            CDOTransaction currentTransaction = repositoryLocationPage.getTransaction();
            if (currentTransaction != null && currentTransaction.getSession() != null) {
                CDORepositoryManager repositoryManager = CDORepositoryManagerRegistry
                        .getRepositoryManager(currentTransaction.getSession());
                if (repositoryManager != null) {
                    // The transaction is closed through the manager registered for its session;
                    // without one it is left open.
                    repositoryManager.closeTransaction(currentTransaction);
                }
            }
        }
        super.dispose();
    }

    /**
     * {@inheritDoc}
     * 
     * @see fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.AbstractCreateLocalProjectRemoteWizard#createLocalProject(org.eclipse.core.resources.IProject,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    protected void createLocalProject(IProject project, IProgressMonitor monitor) throws CoreException {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        String projectName = project.getName();
        IProjectDescription description = workspace.newProjectDescription(projectName);
        IPath newPath = selectRemoteResourcePage.getCachedLocationPath();
        // The project is placed at the chosen location followed by its name, not at the default
        // workspace location.
        description.setLocation(newPath.append(projectName));
        project.create(description, new SubProgressMonitor(monitor, 1));
    }

    /**
     * Returns the map with a {@link BackupUnit} for each project concerned by the wizard.
     * 
     * @return the backup map.
     */
    protected Map<String, BackupUnit> getBackupMap() {
        return backupMap;
    }

    /**
     * The method allowing to manage what needs to be done during the operation rollback.
     * 
     * @param deleteBackup
     *            the boolean describing if the backup need to be deleted after this command.
     * @param monitor
     *            the progress monitor to use.
     * @throws CoreException
     *             in case it was not possible to delete one of the backup project.
     * 
     */
    protected void handleRollback(boolean deleteBackup, final IProgressMonitor monitor) throws CoreException {
        for (BackupUnit backupUnit : backupMap.values()) {
            backupUnit.rollBack(deleteBackup, monitor);
        }
    }

    /**
     * The method allowing to manage successful executions of the import command.
     * 
     * @param deleteBackup
     *            the boolean describing if the backup need to be deleted after this command.
     * @param monitor
     *            the progress monitor to use.
     */
    protected void handleSuccess(boolean deleteBackup, final IProgressMonitor monitor) {
        // Backups exist only in override mode, so nothing is finalized otherwise.
        if (selectRemoteResourcePage.isOverride()) {
            for (BackupUnit backupUnit : backupMap.values()) {
                backupUnit.handleSuccess(deleteBackup, monitor);
            }
        }
    }

    /**
     * The method creating the project if it does not exist and allowing to create a backup of localProject if it exists and if we want it.
     * 
     * @param backup
     *            the flag defining if we need to create the described backup
     * @param replace
     *            the flag defining if we need to replace the content of the project if it already exists.
     * @param projectName
     *            the project name
     * @param monitor
     *            the monitor to use.
     * @throws CoreException
     *             in case of problem while managing the project
     */
    protected void createProjectAndBackupIfNeeded(boolean backup, boolean replace, String projectName, final IProgressMonitor monitor)
            throws CoreException {
        BackupUnit aBackupUnit = null;
        IProject project;
        // backupMap is filled only here and only when a backup is requested. handleSuccess and
        // handleRollback work through that map.
        if (backup) {
            aBackupUnit = new BackupUnit(projectName);
            project = aBackupUnit.getProject();
            aBackupUnit.setProjectExistedInWorkspace(
                    selectRemoteResourcePage.getAlreadyExistingProjectInWorkspace(projectName) != null);
            aBackupUnit.setProjectExistedInFileSystem(
                    selectRemoteResourcePage.getProjectAlreadyExistsInTargetLocation(projectName));
            backupMap.put(projectName, aBackupUnit);
        } else {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IWorkspaceRoot root = workspace.getRoot();
            project = root.getProject(projectName);
        }
        // true if project was found with same name but different file system location.
        boolean localProjectDifferentFromTargetProject = false;
        boolean existsOnlyInFileSystem = false;
        // A project already in the workspace either sits in the target location, where it is
        // backed up in place, or somewhere else. In the second case its description is saved for a
        // rollback and it is removed from the workspace.
        if (project.exists()) {
            // The parent directory of the existing project is compared with the target directory:
            // "/ws/Local" gives "/ws".
            IPath existingProjectParentLocation = project.getLocation().removeLastSegments(1);
            IPath targetLocation = selectRemoteResourcePage.getCachedLocationPath();
            if (existingProjectParentLocation.equals(targetLocation)) {
                if (backup) {
                    prepareAndBackup(aBackupUnit, monitor);
                }
            } else {
                localProjectDifferentFromTargetProject = true;
                if (backup) {
                    aBackupUnit.setLocalProjectToRestoreInWorkspace(project.getDescription());
                }
                // Content stays on disk; force is set so resources that are out of sync do not
                // stop the removal.
                project.delete(false, true, monitor);
            }
        } else {
            // The project is not in the workspace but exists on disk at the target location. Its
            // backup is taken after the project has been created over that folder.
            if (backup && aBackupUnit.getProjectExistedInFileSystem()) {
                existsOnlyInFileSystem = true;
            }
        }
        ensureLocalProjectExists(projectName, new SubProgressMonitor(monitor, 2));
        // Backups of moved projects and disk-only projects are taken after
        // ensureLocalProjectExists, once the project exists at the target location.
        if ((backup && localProjectDifferentFromTargetProject) || existsOnlyInFileSystem) {
            prepareAndBackup(aBackupUnit, monitor);
        }

        // Removes every member, phantoms included, so exported resources land in an empty project.
        if (replace) {
            // clean the project
            for (IResource projectMember : project.members(true)) {
                projectMember.delete(true, null);
            }
        }
    }

    /**
     * Prepares the description of the backup project in the target location and launches the backup of the given unit.
     * 
     * @param unit
     *            the backup unit to back up
     * @param monitor
     *            the monitor to use
     * @return the flag managing the creation of the backup project (considered as completed or not)
     */
    protected boolean prepareAndBackup(BackupUnit unit, final IProgressMonitor monitor) {
        IProject backupProject = unit.getBackupProject();
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        String projectName = backupProject.getName();
        IProjectDescription description = workspace.newProjectDescription(projectName);
        IPath newPath = selectRemoteResourcePage.getCachedLocationPath();
        // The backup project goes in the same target location as the imported project, under its
        // own name.
        description.setLocation(newPath.append(projectName));
        return unit.backup(selectRemoteResourcePage.isReplace(), description, monitor);
    }

    private final class ImportOperation extends WorkspaceModifyOperation {

        /**
         * {@inheritDoc}
         * 
         * @see org.eclipse.ui.actions.WorkspaceModifyOperation#execute(org.eclipse.core.runtime.IProgressMonitor)
         */
        public void execute(final IProgressMonitor monitor) throws CoreException, InvocationTargetException,
                InterruptedException {
            boolean success = false;
            // The durable locking preference is set to its default for the import. The previous
            // value is kept so it can be put back once the import ends, whether it failed or not.
            boolean enableDurableLockPrefOldValue = CDOSiriusActivator.getDefault().getBooleanCollabPreference(
                    CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING);
            try {

                // 13 ticks: 2 are used inside createProjectAndBackupIfNeeded by the project
                // creation, 10 by the export and 1 by the session opening.
                monitor.beginTask(Messages.ImportOperation_importFromRemoteRepositoryTaskName, 13);

                CDOTransaction currentTransaction = repositoryLocationPage.getTransaction();
                CDORepositoryManager repositoryManager = repositoryLocationPage.getRepositoryManager();

                CDOSiriusUIActivator
                        .getDefault()
                        .log(IStatus.INFO,
                                "Import Wizard->GET CDO TRANSACTION:" + currentTransaction + "-" + currentTransaction.getSession()); //$NON-NLS-1$ //$NON-NLS-2$

                CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING,
                        Boolean.parseBoolean(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING.getInitializationDefaultValue()));

                // Copy new repository -> local
                String resourcePath = selectRemoteResourcePage.getResourcePath();
                Map<String, String> localAndRemoteProjectNameMapping = computeLocalAndRemoteProjectNameMapping(resourcePath);

                // Recreated on every run, so a second Finish after a failure starts with no
                // backups or processed projects left from the earlier attempt.
                backupMap = new HashMap<String, BackupUnit>();
                alreadyProcessedProjects = new HashSet<String>();

                String projectName = selectRemoteResourcePage.getProjectName();

                boolean shouldBackup = selectRemoteResourcePage.isOverride()
                        && selectRemoteResourcePage.getProjectAlreadyExistsInTargetLocation(projectName);

                // The main project is prepared before the export. Other projects reached by
                // exported paths are prepared on demand in ensurePathAvailability.
                createProjectAndBackupIfNeeded(shouldBackup, selectRemoteResourcePage.isReplace(), projectName, monitor);

                // Existing local resources are always replaced. Only the selected resource,
                // resolved through the location page's transaction, is exported.
                doExportRepositoryResourcesFromRepository(
                        Collections.singleton(currentTransaction.getResource(URI.createURI(resourcePath, false).toString()).getURI()),
                        repositoryManager,
                        true,
                        optionsPage.getImportImageMode(),
                        localAndRemoteProjectNameMapping,
                        new SubProgressMonitor(monitor, 10));
                postSessionCreation(URI.createURI(resourcePath, false).toString(),
                        new SubProgressMonitor(monitor, 1));

                // Only projects with a backup unit are refreshed from disk here.
                for (BackupUnit aBackupUnit : backupMap.values()) {
                    IProject project = aBackupUnit.getProject();
                    project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                }

                // finished and success are set only after every step has completed. Any caught
                // exception leaves them false, which triggers the rollback below and keeps the
                // wizard open.
                handleSuccess(selectRemoteResourcePage.shouldDeleteBackup(), monitor);
                finished = true;
                success = true;

            } catch (RepositoryConnectionException e) {
                CDOSiriusActivator.getDefault().log(IStatus.ERROR, Messages.ImportModelFromRemoteWizard_genericErrorMessage, e);
                repositoryLocationPage.displayError(Messages.ImportModelFromRemoteWizard_genericErrorMessage);
            } catch (CoreException e) {
                CDOSiriusActivator.getDefault().log(IStatus.ERROR, Messages.ImportModelFromRemoteWizard_genericErrorMessage, e);
                repositoryLocationPage.displayError(Messages.ImportModelFromRemoteWizard_genericErrorMessage);
            } catch (OperationCanceledException e) {
                CDOSiriusActivator.getDefault().log(IStatus.ERROR, Messages.ImportModelFromRemoteWizard_genericErrorMessage, e);
                String errorMessage = Messages.ImportModelFromRemoteWizard_genericErrorMessage + ": " //$NON-NLS-1$
                        + e.getMessage();
                repositoryLocationPage.displayError(errorMessage);
                selectRemoteResourcePage.displayError(errorMessage);
                optionsPage.displayError(errorMessage);
            } catch (CDOPackageNotFoundException e) {
                CDOSiriusActivator.getDefault().log(IStatus.ERROR, Messages.ImportModelFromRemoteWizard_genericErrorMessage, e);
                repositoryLocationPage.displayError(Messages.ImportModelFromRemoteWizard_genericErrorMessage);
            } catch (WrappedException exception) {
                // Treated as a missing viewpoint specification: either a file whose path ends in
                // "odesign" was not found, or a plug-in path could not be resolved.
                if ((exception.getCause() instanceof FileNotFoundException &&
                        exception.getCause().getLocalizedMessage().contains("odesign")) //$NON-NLS-1$
                        || (exception.getCause() instanceof IOException &&
                        exception.getCause().getMessage().startsWith("Unable to resolve plug-in"))) { //$NON-NLS-1$
                    // Takes the last slash-separated segment of the cause message and cuts it
                    // right after "odesign". "/plugins/desc/my.odesign (not found)" gives
                    // "my.odesign". A segment without "odesign" is kept whole.
                    String[] odesignPath = exception.getCause().getLocalizedMessage().split(SLASH);
                    String odesignName = odesignPath[odesignPath.length - 1];
                    if (odesignName.contains("odesign")) { //$NON-NLS-1$
                        odesignName = odesignName.substring(0, odesignName.indexOf("odesign") + "odesign".length()); //$NON-NLS-1$//$NON-NLS-2$
                    }
                    String message = MessageFormat.format(Messages.ImportOperation_installAllRequiredVSM, odesignName);
                    CDOSiriusActivator.getDefault().log(IStatus.ERROR, message, exception);
                    selectRemoteResourcePage.displayError(message);
                    optionsPage.displayError(message);
                } else if (exception.getCause() instanceof UnresolvedReferenceException) {
                    CDOSiriusActivator.getDefault().log(IStatus.ERROR, Messages.ImportModelFromRemoteWizard_genericErrorMessage,
                            exception.getCause());
                    selectRemoteResourcePage.displayError(Messages.ImportModelFromRemoteWizard_genericErrorMessage);
                    optionsPage.displayError(Messages.ImportModelFromRemoteWizard_genericErrorMessage);
                } else {
                    // Any other wrapped exception propagates out of the operation to the container
                    // run in performFinish.
                    throw exception;
                }
            } finally {
                CDOSiriusActivator.getDefault().putBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING,
                        enableDurableLockPrefOldValue);
                // Rollback runs only for a failed run in override mode, because backups are
                // created only when override is selected.
                if (!success) {
                    if (selectRemoteResourcePage.isOverride()) {
                        handleRollback(selectRemoteResourcePage.shouldDeleteBackup(), monitor);
                    }
                }
                monitor.done();
            }
        }
    }
}
