/*
 * Enables a command only when the workbench selection resolves to exactly one open, shared
 * collaborative session. getValidSession reads the active page's selection, which must hold a
 * single project or file. A project is mapped to sessions through its aird files by
 * getExistingSessions, while a file is looked up directly as a session resource. isValidSession
 * then requires the session to be open and to pass isASharedSession, which accepts only a
 * collaborative session whose repository manager is set. isEnabled relies on getValidSession
 * returning null in every other case.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.command;

import fr.brarivan.dsl.viewpoint.collab.internal.remotesession.CollaborativeDAnalysisSessionImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.common.tools.api.util.WorkspaceUtil;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractSharedProjectHandler extends AbstractHandler {

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.core.commands.AbstractHandler#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        Session collaborativeOpenedSession = getValidSession();
        if (collaborativeOpenedSession != null) {
            return true;
        }
        return false;
    }

    /**
     * Gets and checks the Current Session validity.
     * 
     * @return the valid session or null
     */
    protected Session getValidSession() {
        Session session = null;
        // The selection is read from the active page rather than from an execution event, because
        // isEnabled has no event to read it from.
        ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getSelection();
        // Empty selections and multi-selections leave the session null, which disables the
        // command.
        if (selection instanceof StructuredSelection && ((StructuredSelection)selection).size() == 1) {
            Object selectedElement = ((StructuredSelection)selection).getFirstElement();
            if (selectedElement instanceof IProject) {
                IProject project = (IProject)selectedElement;
                Collection<Session> existingSessions = getExistingSessions(project);
                // A project with zero or several open sessions is treated as ambiguous and yields
                // null; for example, two opened aird files in one project disable the command.
                if (existingSessions.size() == 1) {
                    Session existingSession = existingSessions.iterator().next();
                    if (isValidSession(existingSession)) {
                        session = existingSession;
                    }
                }
            } else if (selectedElement instanceof IFile) {
                IFile selectedFile = (IFile)selectedElement;
                // Any selected file is tried, not only aird files; the second argument asks for
                // the path to be percent-encoded.
                URI airdURI = URI.createPlatformResourceURI(selectedFile.getFullPath().toString(), true);
                Session existingSession = SessionManager.INSTANCE.getExistingSession(airdURI);
                if (isValidSession(existingSession)) {
                    session = existingSession;
                }
            }
        }
        return session;
    }

    protected boolean isValidSession(Session session) {
        if (session != null && session.isOpen() && isASharedSession(session)) {
            return true;
        }
        return false;
    }

    /**
     * Gets the list of opened viewpoint sessions for a given project.
     * 
     * @param project
     *            the Eclipse project
     * @return the list of sessions
     */
    protected Collection<Session> getExistingSessions(IProject project) {
        Collection<Session> sessions = new ArrayList<>();
        // Every aird file of the project is collected, but only those that already have an open
        // session are kept.
        List<IFile> files = WorkspaceUtil.getFilesFromWorkspace(Collections.singleton(project), "aird");
        for (IFile file : files) {
            String airdPath = file.getFullPath().toOSString();
            URI airdURI = URI.createPlatformResourceURI(airdPath, true);
            Session session = SessionManager.INSTANCE.getExistingSession(airdURI);
            if (session != null) {
                sessions.add(session);
            }
        }
        return sessions;
    }

    /**
     * Checks if the given {@link Session} is shared.
     * 
     * @param session
     *            current {@link Session} to check
     * @return true if it's a shared {@link Session}, else false
     */
    protected boolean isASharedSession(Session session) {
        if (session instanceof CollaborativeDAnalysisSessionImpl) {
            // A collaborative session without a repository manager does not count as shared.
            if (((CollaborativeDAnalysisSessionImpl)session).getRepositoryManager() != null) {
                return true;
            }
            return false;
        }
        return false;
    }

}
