package fr.brarivan.dsl.viewpoint.collab.ui.internal.session;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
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

    private final CollabSessionSavingService savingService = new CollabSessionSavingService();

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
        // Example: a session resource whose URI ends in "x.aird" is shown as "x.aird".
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
        // When each commit requires a description, a save that commits asks it, as the save of the last
        // closed editor does; a cancelled dialog cancels the save. A pre-filled description used
        // automatically is taken the same way.
        if ((CDOSiriusActivator.getDefault().getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DESCRIPTION_ON_COMMIT)
                || CDOSiriusActivator.getDefault().getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_AUTO_USE_PRE_FILLED_COMMIT_DESC))
                && getSession() instanceof CollaborativeSession && ((CollaborativeSession) getSession()).isCommitOnSave()) {
            try {
                savingService.setTransactionCommitDescription(getSession(),
                        savingService.askEndUserCommitDescription(getSession(), false));
            } catch (OperationCanceledException e) {
                // The caller sees the save as cancelled. The session is not saved and stays dirty.
                monitor.setCanceled(true);
                return;
            }
        }
        getSession().save(monitor);
    }

    @Override
    public boolean isDirty() {
        // A closed session is never reported dirty, so the workbench does not offer to save it.
        return getSession().isOpen() && getSession().getStatus() == SessionStatus.DIRTY;
    }

    @Override
    public boolean equals(Object object) {
        // Equality is the identity of the wrapped session, so two saveables of one session count
        // as one and it is saved once.
        return object instanceof UICollaborativeSessionSaveable
                && ((UICollaborativeSessionSaveable) object).getSession() == getSession();
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals, which compares sessions by identity.
        return getSession().hashCode();
    }
}
