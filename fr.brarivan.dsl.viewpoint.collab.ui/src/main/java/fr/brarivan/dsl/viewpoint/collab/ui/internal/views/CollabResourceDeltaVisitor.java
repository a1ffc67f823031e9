/*
 * Routes resource deltas for files whose session has opened representations: an added file that
 * the shared listener recognizes as a local resource dropped onto a shared modeling project is
 * handed to that listener, and every other delta, added or not, goes to the default Sirius
 * handling in the superclass.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.tools.api.views.modelexplorerview.resourcelistener.ResourceDeltaVisitor;

/**
 * Collab resource delta visitor to customize {@link ResourceDeltaVisitor} viewpoint behavior, especially for
 * local resource being dropped from a non shared project.
 *
 */
public class CollabResourceDeltaVisitor extends ResourceDeltaVisitor {

    /**
     * Both the check and the special handling are delegated to this listener; the visitor only
     * dispatches.
     */
    private SharedModelingProjectResourceListener sharedModelingProjectResourceListener;

    public CollabResourceDeltaVisitor(SharedModelingProjectResourceListener sharedModelingProjectResourceListener) {
        super();
        this.sharedModelingProjectResourceListener = sharedModelingProjectResourceListener;
    }

    @Override
    protected void visitFileWithOpenedRepresentationsFile(IResourceDelta delta, IFile file, Session session) {
        switch (delta.getKind()) {
        case IResourceDelta.ADDED:
            // Only ADDED deltas are checked, so removals and changes of such files keep the
            // default behaviour.
            boolean isLocalResourceBeingDroppedOnASharedModelingProject = sharedModelingProjectResourceListener
                    .isLocalResourceBeingDroppedOnASharedModelingProject(file, session);
            if (isLocalResourceBeingDroppedOnASharedModelingProject) {
                sharedModelingProjectResourceListener.handleLocalSemanticResourceBeingDroppedOnSharedProject(delta,
                        file, session);
            } else {
                super.visitFileWithOpenedRepresentationsFile(delta, file, session);
            }
            break;
        default:
            super.visitFileWithOpenedRepresentationsFile(delta, file, session);
            break;
        }
    }
}
