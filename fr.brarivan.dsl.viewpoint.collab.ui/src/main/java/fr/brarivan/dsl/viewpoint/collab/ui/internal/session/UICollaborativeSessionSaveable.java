package fr.brarivan.dsl.viewpoint.collab.ui.internal.session;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionStatus;
import org.eclipse.ui.Saveable;

/**
 * What the workbench saves of a collaborative session: saving it saves the session, which commits
 * its shared resources as its saving policy says.
 */
public class UICollaborativeSessionSaveable extends Saveable {

    private final UICollaborativeSessionImpl uiSession;

    /**
     * Creates the saveable of a UI session.
     * 
     * @param uiSession
     *            the UI session of the collaborative session
     */
    public UICollaborativeSessionSaveable(UICollaborativeSessionImpl uiSession) {
        this.uiSession = uiSession;
    }

    private Session getSession() {
        return uiSession.getSession();
    }

    @Override
    public String getName() {
        return getSession().getSessionResource().getURI().lastSegment();
    }

    @Override
    public String getToolTipText() {
        return getSession().getID();
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        getSession().save(monitor);
    }

    @Override
    public boolean isDirty() {
        return getSession().isOpen() && getSession().getStatus() == SessionStatus.DIRTY;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof UICollaborativeSessionSaveable
                && ((UICollaborativeSessionSaveable) object).getSession() == getSession();
    }

    @Override
    public int hashCode() {
        return getSession().hashCode();
    }
}
