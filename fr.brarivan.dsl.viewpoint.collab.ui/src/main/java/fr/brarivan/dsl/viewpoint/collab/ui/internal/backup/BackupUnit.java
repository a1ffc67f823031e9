/*
 * Keeps a backup of a workspace project so that a change can be undone. The constructor fixes
 * handles for the project and for a timestamped backup project. backup copies or moves the project
 * onto the given backup description and records the original description. Afterwards handleSuccess
 * can discard the backup, or rollBack copies it back, guided by flags the caller sets on whether
 * the project existed on disk and in the workspace. rollBack copies onto the description that
 * backup recorded, so backup must run first.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.backup;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class BackupUnit {

    String projectName;

    private IProject project;

    /**
     * Description of the original project, recorded by backup and used by rollBack as the copy
     * destination.
     */
    private IProjectDescription backupTarget;

    /**
     * Optional description of a project that rollBack recreates and opens under the same name as
     * its last restore step.
     */
    private IProjectDescription localProjectToRestoreInWorkspace;

    private IProject backupProject;

    private boolean projectExistedInWorkspace;

    /**
     * Defaults to true, so rollBack keeps the project's files and restores the backup unless told
     * the project was new on disk; projectExistedInWorkspace defaults to false.
     */
    private boolean projectExistedInFileSystem = true;

    public BackupUnit(String name) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot root = workspace.getRoot();
        this.projectName = name;
        this.project = root.getProject(projectName);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); //$NON-NLS-1$
        String date = dateFormat.format(new Date());
        // The suffix is a 14-digit timestamp down to the second, so a project named model gets a
        // backup named model.bak_ followed by those digits.
        this.backupProject = root.getProject(this.projectName + ".bak_" + date); //$NON-NLS-1$
    }

    public void deleteBackup(int updateFlags, IProgressMonitor monitor) {
        try {
            this.backupProject.delete(updateFlags, new SubProgressMonitor(monitor, 4));
        } catch (CoreException e) {
            // Ignored
        }
    }

    public IProject getProject() {
        return this.project;
    }

    public IProject getBackupProject() {
        return this.backupProject;
    }

    public IProjectDescription getBackupTarget() {
        return this.backupTarget;
    }

    public void setBackupTarget(IProjectDescription projectDescription) {
        this.backupTarget = projectDescription;
    }

    public IProjectDescription getLocalProjectToRestoreInWorkspace() {
        return this.localProjectToRestoreInWorkspace;
    }

    public void setLocalProjectToRestoreInWorkspace(IProjectDescription projectDescription) {
        this.localProjectToRestoreInWorkspace = projectDescription;
    }

    public boolean rollBack(boolean deleteBackup, IProgressMonitor monitor) {
        boolean rollbackResult = true;
        int updateFlags = 0;
        try {
            // Files are deleted from disk only when the project did not exist there before;
            // otherwise only the workspace entry is removed.
            project.delete(!projectExistedInFileSystem, true, monitor);
        } catch (CoreException e) {
            rollbackResult = false;
        }
        // A failure here skips the remaining restore steps of this block but still lets the backup
        // deletion run; every failure only turns the result to false.
        try {
            if (projectExistedInFileSystem) {
                this.backupProject.copy(this.backupTarget, true, monitor);
                if (!projectExistedInWorkspace) {
                    IWorkspace workspace = ResourcesPlugin.getWorkspace();
                    IWorkspaceRoot root = workspace.getRoot();
                    // A project that existed on disk but not in the workspace is removed from the
                    // workspace again after the copy, and its files stay.
                    root.getProject(this.projectName).delete(false, true, monitor);
                }
            }
            if (localProjectToRestoreInWorkspace != null) {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                IWorkspaceRoot root = workspace.getRoot();
                root.getProject(this.projectName).delete(false, true, monitor);
                project.create(localProjectToRestoreInWorkspace, monitor);
                if (!project.isOpen()) {
                    project.open(monitor);
                }
            }
        } catch (CoreException e) {
            rollbackResult = false;
        }
        if (deleteBackup) {
            try {
                this.backupProject.delete(updateFlags, new SubProgressMonitor(monitor, 4));
            } catch (CoreException e) {
                rollbackResult = false;
            }
        }
        return rollbackResult;
    }

    public void handleSuccess(boolean deleteBackup, IProgressMonitor monitor) {
        if (deleteBackup) {
            int updateFlags = 0;
            deleteBackup(updateFlags, monitor);
        }
    }

    public boolean backup(boolean shouldBeMovedInsteadOfCopied, IProjectDescription backupProjectDescription,
            IProgressMonitor monitor) {
        try {
            this.setBackupTarget(project.getDescription());
            if (shouldBeMovedInsteadOfCopied) {
                IProjectDescription currentProjectDescription = project.getDescription();
                // Moving sends the original content to the backup, after which an empty project
                // with the original description is created and opened under the old name.
                project.move(backupProjectDescription, true, monitor);
                project.create(currentProjectDescription, monitor);
                project.open(monitor);
            } else {
                project.copy(backupProjectDescription, true, monitor);
            }

        } catch (CoreException e) {
            return false;
        }
        return true;
    }

    public void setProjectExistedInFileSystem(boolean value) {
        this.projectExistedInFileSystem = value;
    }

    public boolean getProjectExistedInFileSystem() {
        return this.projectExistedInFileSystem;
    }

    public void setProjectExistedInWorkspace(boolean value) {
        this.projectExistedInWorkspace = value;
    }

}
