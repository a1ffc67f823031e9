/*
 * Builds tooltip text that names the user holding a write lock on a model element from another CDO
 * session. getToolTipText hands an EObject to a CollabTooltipProvider obtained from the platform
 * adapter manager, or handles it itself when there is none. getCollabToolTipText asks the Sirius
 * permission authority for the lock status. For an element locked by another user, it finds the
 * lock owner's session among the remote sessions and formats that session's user ID with a message
 * pattern.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.views;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.lock.CDOLockOwner;
import org.eclipse.emf.cdo.common.lock.CDOLockState;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSessionManager;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.LockStatus;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.eclipse.sirius.ext.jface.viewers.IToolTipProvider;
import org.eclipse.sirius.viewpoint.DSemanticDecorator;

/**
 * An {@link IToolTipProvider} that provides {@link EObject} with lock information.
 * 
 */
public class CollabTooltipProvider implements IToolTipProvider, ICollabTooltipProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTipText(final Object element) {
        String toolTip = null;
        // Anything that is not an EObject gets a null tooltip.
        if (element instanceof EObject) {
            final EObject eObject = (EObject) element;
            // Check if a more specific adapter exists.
            final CollabTooltipProvider collabTooltipProvider = Platform.getAdapterManager()
                    .getAdapter(element, CollabTooltipProvider.class);
            // A provider from the adapter manager decides the text even when that text is null;
            // this instance is used only when no adapter is returned.
            if (collabTooltipProvider != null) {
                toolTip = collabTooltipProvider.getCollabToolTipText(eObject);
            } else {
                toolTip = this.getCollabToolTipText(eObject);
            }
        }
        return toolTip;
    }

    @Override
    public String getCollabToolTipText(final EObject eObject) {
        String toolTip = null;
        // Gives null when no permission authority covers the element, or when neither the element
        // nor a decorator's target is locked by another user.
        final IPermissionAuthority permissionAuthority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(eObject);
        if (permissionAuthority != null) {
            final LockStatus lockStatus = permissionAuthority.getLockStatus(eObject);
            if (lockStatus == LockStatus.LOCKED_BY_OTHER) {
                final CDOObject cdoObject = CDOUtil.getCDOObject(eObject);
                toolTip = this.getTooltip(cdoObject);
            } else if (eObject instanceof DSemanticDecorator) {
                toolTip = this.getTooltipOfSemanticElt(permissionAuthority, ((DSemanticDecorator) eObject).getTarget());
            }
        }
        return toolTip;
    }

    /**
     * Returns the tooltip of the locked semantic {@link EObject}.
     * 
     */
    private String getTooltipOfSemanticElt(final IPermissionAuthority permissionAuthority, final EObject target) {
        if (target != null) {
            final LockStatus lockStatus = permissionAuthority.getLockStatus(target);
            if (lockStatus == LockStatus.LOCKED_BY_OTHER) {
                final CDOObject cdoObject = CDOUtil.getCDOObject(target);
                return this.getTooltip(cdoObject);
            }
        }
        return null;
    }

    /**
     * Return a tooltip from a {@link CDOObject}.
     * 
     */
    private String getTooltip(final CDOObject cdoObject) {
        // Gives null for a null object, a missing or closed view, or a lock state without a write
        // lock owner; read locks are not used.
        String tooltip = null;
        if (cdoObject != null) {
            final CDOView view = cdoObject.cdoView();
            if (view != null && !view.isClosed()) {
                final CDOLockState lockState = cdoObject.cdoLockState();
                final CDOLockOwner writeLockOwner = lockState.getWriteLockOwner();
                if (writeLockOwner != null) {
                    tooltip = this.getTooltip(writeLockOwner, view);
                }
            }
        }
        return tooltip;
    }

    private String getTooltip(final CDOLockOwner writeLockOwner, final CDOView view) {
        String tooltip = null;
        final int sessionID = writeLockOwner.getSessionID();
        final CDOSession session = view.getSession();
        // A lock owned by this view's own session yields null; only a different session ID is
        // looked up among the remote sessions.
        if (session != null && session.getSessionID() != sessionID) {
            final CDORemoteSessionManager remoteSessionManager = session.getRemoteSessionManager();
            // The first remote session with the owner's ID decides the result. A null user ID on
            // it, or no matching session, gives null.
            for (final CDORemoteSession remoteSession : remoteSessionManager.getRemoteSessions()) {
                if (remoteSession.getSessionID() == sessionID) {
                    final String userID = remoteSession.getUserID();
                    if (userID != null) {
                        tooltip = this.getTooltipFromUserID(userID);
                    }
                    break;
                }
            }
        }
        return tooltip;
    }

    /**
     * Puts the user ID into the locked-by message pattern; subclasses can override this to change
     * the wording.
     */
    protected String getTooltipFromUserID(final String userID) {
        return MessageFormat.format(Messages.CollabTooltipProvider_lockedByPattern, userID);
    }
}
