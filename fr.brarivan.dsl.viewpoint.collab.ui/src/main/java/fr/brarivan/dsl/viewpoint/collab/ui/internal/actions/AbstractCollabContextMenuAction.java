package fr.brarivan.dsl.viewpoint.collab.ui.internal.actions;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.CollabContextMenuAction;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ext.base.Option;
import org.eclipse.sirius.ui.tools.internal.views.common.FileSessionFinder;

/**
 * Abstract implementation of {@link CollabContextMenuAction}. Considers the session of a single
 * selected {@link IProject}, or otherwise the first collaborative session of the selected files.
 * Implementers can override checkSession to only handle specific type of sessions.
 *
 */
public abstract class AbstractCollabContextMenuAction extends Action implements CollabContextMenuAction {
    /**
     * Work as a {@link Predicate} used to check if a {@link CollaborativeSession} has to be
     * considered when managing selected semantic resources.
     *
     */
    private class CheckSessionPredicate implements Predicate<Session> {

        /**
         * {@inheritDoc}
         */
        public boolean apply(Session input) {
            // Delegating here lets subclass overrides of checkSession also filter the sessions
            // found for selected files.
            return checkSession(input);
        }

    }

    /**
     * The {@link CollaborativeSession} on which the action will be applied.
     */
    protected CollaborativeSession selectedCollaborativeSession;

    /**
     * Default constructor.
     * 
     * @param text
     *            the label of this {@link Action}.
     * @param image
     *            the image {@link ImageDescriptor} to use for this {@link Action}.
     */
    protected AbstractCollabContextMenuAction(String text, ImageDescriptor image) {
        super(text, image);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isContextMenuActionFor(Collection<Object> target) {
        // Only a single-element selection can qualify. Null, empty or multi-element targets return
        // false.
        if (target != null && target.size() == 1) {
            boolean result = false;
            final Object selection = target.iterator().next();
            // The action is available for a modeling project or a file outside modeling projects
            // whose session is accepted by checkSession
            if (selection instanceof IProject) {
                Option<ModelingProject> modelingProject = ModelingProject.asModelingProject((IProject) selection);
                // A project without the modeling nature is refused without looking at any session.
                result = modelingProject.some() && checkSession(modelingProject.get().getSession());
            } else if (selection instanceof IFile && !ModelingProject.hasModelingProjectNature(((IFile) selection).getProject())) {
                List<Session> openedSessions = FileSessionFinder.getSelectedSessions(target);
                // The action is offered if any session found for the file passes checkSession.
                // Selections that are neither a project nor a file give false.
                result = Iterables.any(openedSessions, new CheckSessionPredicate());
            }
            return result;
        }
        return false;
    }

    /**
     * Check if an action can be run on the given {@link Session}. Implementer can override this to
     * run checks on the {@link Session} type.
     * 
     * @param session
     *            the {@link Session} to check.
     * @return <code>true</code> if an action can be run on the given {@link Session},
     *         <code>false</code> in the other cases.
     */
    protected boolean checkSession(Session session) {
        return session instanceof CollaborativeSession;
    }

    /**
     * {@inheritDoc}
     */
    public void setSelection(List<Object> selectionToSet) {
        // Reset first so that a selection yielding no collaborative session leaves the action
        // disabled.
        this.selectedCollaborativeSession = null;
        final Iterable<IProject> selectedProjects = Iterables.filter(selectionToSet, IProject.class);
        // Exactly one project means its modeling-project session is used. Zero or several projects
        // fall back to the sessions of the whole selection, taking the first collaborative one.
        // Only the type is checked here, not checkSession.
        if (Iterables.size(selectedProjects) == 1) {
            Option<ModelingProject> modelingProject = ModelingProject.asModelingProject(selectedProjects.iterator().next());
            if (modelingProject.some() && modelingProject.get().getSession() instanceof CollaborativeSession) {
                this.selectedCollaborativeSession = (CollaborativeSession) modelingProject.get().getSession();
            }
        } else {
            final Iterable<CollaborativeSession> openedSessions = Iterables.filter(FileSessionFinder
                    .getSelectedSessions(selectionToSet), CollaborativeSession.class);
            if (!Iterables.isEmpty(openedSessions)) {
                this.selectedCollaborativeSession = openedSessions.iterator().next();
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when the last setSelection found a collaborative session.
        if (super.isEnabled() && this.selectedCollaborativeSession != null) {
            return true;
        }
        return false;
    }

}
