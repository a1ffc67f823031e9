/*
 * Adapts a Sirius editing session to collaborative CDO-backed models. When a dialect editor is
 * attached and its representation or semantic target is a remote CDO object, a
 * DialectEditorRefresher is created on the matching CDO view and stored per editor. The editor's
 * representation is also registered with a CollaborativeSavingPolicy so it is refreshed before
 * commit. Detaching disposes the refresher and unregisters the representation before delegating to
 * the superclass. Attaching also tries to bind the editor's global undo action to the default undo
 * context of the session's workspace command stack.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.session;

import fr.brarivan.dsl.viewpoint.collab.api.savingpolicy.CollaborativeSavingPolicy;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOSiriusUtil;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh.DialectEditorRefresher;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.specific.SharedSemanticResourceOpenStrategy;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.workspace.IWorkspaceCommandStack;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.GlobalActionManager;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.GlobalUndoAction;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalAction;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.sirius.business.api.session.SavingPolicy;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.business.api.dialect.DialectEditor;
import org.eclipse.sirius.ui.business.api.editor.ISiriusEditor;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.sirius.ui.business.internal.session.EditingSession;
import org.eclipse.sirius.ui.business.internal.session.SaveSessionWhenNoDialectEditorsListener;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DSemanticDecorator;

public class UICollaborativeSessionImpl extends EditingSession implements IEditingSession {

    /**
     * One refresher per editor: attach skips editors already present, and detach removes and
     * disposes the entry.
     */
    private Map<DialectEditor, DialectEditorRefresher> dialectEditorRefreshers;

    /**
     * Standard constructor for CollaborativeSession except we change the saveable and refresh
     * strategy
     * 
     * @param session
     *            the CollaborativeSession to wrap.
     */
    public UICollaborativeSessionImpl(final Session session) {
        super(session);

        // Init specific behaviors
        SharedSemanticResourceOpenStrategy.initInstance(); 
        
        // Prepare our saveable dedicated to remote sessions
        this.saveable = new UICollaborativeSessionSaveable(this);

        // Init our refresher map
        dialectEditorRefreshers = new HashMap<>();
    }

    @Override
    protected SaveSessionWhenNoDialectEditorsListener createSaveSessionWhenNoDialectEditorsListener(Session theSession) {
        // Supplies the collaborative variant of the listener that saves the session once no
        // dialect editors remain, replacing the default one the superclass would create.
        return new CollabSaveSessionWhenNoDialectEditorsListener(theSession);
    }

    @Override
    public void attachEditor(ISiriusEditor siriusEditor) {
        // Base registration runs first; refresher and saving-policy setup only apply to dialect
        // editors on shared content.
        super.attachEditor(siriusEditor);
        DialectEditor dialectEditor = null;
        if (siriusEditor instanceof DialectEditor)
            dialectEditor = (DialectEditor) siriusEditor;
        // An editor whose representation is not yet set counts as shared, so it still gets a
        // refresher attempt and saving-policy registration.
        if (dialectEditor != null && isDialectEditorOnSharedDRepresentationOrSemantic(dialectEditor)) {
            attachDialectEditorRefresher(dialectEditor);
            // Also add its representation to refresh at commit, after the SavingPolicy has been
            // instantiated
            if (getSession() != null) {
                final SavingPolicy savingPolicy = getSession().getSavingPolicy();
                // Only a collaborative saving policy tracks representations to refresh at commit;
                // any other policy is left untouched.
                if (savingPolicy instanceof CollaborativeSavingPolicy) {
                    final CollaborativeSavingPolicy cdoSavingPolicy = (CollaborativeSavingPolicy) savingPolicy;
                    cdoSavingPolicy.addRepresentationToRefreshBeforeCommit(dialectEditor.getRepresentation());
                }
            }
        }
        // Runs for every attached editor, shared or not, so local editors also get the session's
        // undo context.
        initUndoContext(siriusEditor);
    }

    /**
     * Sets the undo context of the editor's global undo action to the default undo context of the
     * session's command stack.
     * 
     * @param siriusEditor
     *            the editor to initialize.
     */
    private void initUndoContext(final ISiriusEditor siriusEditor) {
        // The handler may be missing or of another type; the context is only set when both the
        // action and the command stack have the expected types.
        final GlobalAction globalUndoAction = GlobalActionManager.getInstance().getGlobalActionHandler(siriusEditor, GlobalActionId.UNDO);
        if (globalUndoAction instanceof GlobalUndoAction) {
            final CommandStack commandStack = getSession().getTransactionalEditingDomain().getCommandStack();
            if (commandStack instanceof IWorkspaceCommandStack) {
                final IWorkspaceCommandStack wcs = (IWorkspaceCommandStack) commandStack;
                ((GlobalUndoAction) globalUndoAction).setUndoContext(wcs.getDefaultUndoContext());
            }
        }
    }

    @Override
    public void detachEditor(ISiriusEditor siriusEditor) {
        DialectEditor dialectEditor = null;
        if (siriusEditor instanceof DialectEditor)
            dialectEditor = (DialectEditor) siriusEditor;
        // Checking the map first means editors that never got a refresher, such as those without a
        // CDO view, are simply skipped.
        if (dialectEditor != null && dialectEditorRefreshers.containsKey(dialectEditor)) {
            detachDialectEditorRefresher(dialectEditor);
        }
        final Session session = getSession();
        // Unlike attach, unregistration does not depend on the shared check, and it is skipped
        // when the session is null or already closed.
        if (dialectEditor != null && session != null && session.isOpen()) {
            final SavingPolicy savingPolicy = session.getSavingPolicy();
            if (savingPolicy instanceof CollaborativeSavingPolicy) {
                final CollaborativeSavingPolicy cdoSavingPolicy = (CollaborativeSavingPolicy) savingPolicy;
                cdoSavingPolicy.removeRepresentationToRefreshBeforeCommit(dialectEditor.getRepresentation());
            }
        }
        // Superclass detach runs last, after collaborative bookkeeping has used the editor's
        // representation.
        super.detachEditor(siriusEditor);
    }

    /**
     * A null representation gives true. A remote representation gives true. A local decorator
     * whose target is remote gives true. A local representation with a local target, or one that
     * is not a decorator, gives false.
     */
    private boolean isDialectEditorOnSharedDRepresentationOrSemantic(DialectEditor dialectEditor) {
        DRepresentation dRepresentation = dialectEditor.getRepresentation();
        // dRepresentation may not be set yet.
        boolean isDialectEditorOnSharedDRepresentationOrSemantic = (dRepresentation == null) || CDOSiriusUtil.isRemoteObject(dRepresentation);

        if (!isDialectEditorOnSharedDRepresentationOrSemantic && dRepresentation instanceof DSemanticDecorator) {
            DSemanticDecorator dSemanticDecorator = (DSemanticDecorator) dRepresentation;
            EObject target = dSemanticDecorator.getTarget();
            isDialectEditorOnSharedDRepresentationOrSemantic = CDOSiriusUtil.isRemoteObject(target);
        }

        return isDialectEditorOnSharedDRepresentationOrSemantic;
    }

    private void attachDialectEditorRefresher(DialectEditor dialectEditor) {
        DRepresentation dRepresentation = dialectEditor.getRepresentation();
        CDOView cdoView = getCDOView(dRepresentation);
        // With no CDO view no refresher is created, and a second attach of the same editor keeps
        // the existing refresher.
        if (cdoView != null && !dialectEditorRefreshers.containsKey(dialectEditor)) {
            final DialectEditorRefresher dialectEditorRefresher = new DialectEditorRefresher(this, dialectEditor, cdoView);
            dialectEditorRefreshers.put(dialectEditor, dialectEditorRefresher);
        }
    }

    private void detachDialectEditorRefresher(DialectEditor dialectEditor) {
        // remove returns null for unknown editors, so dispose is only called on a refresher this
        // session created.
        final DialectEditorRefresher dialectEditorRefresher = dialectEditorRefreshers.remove(dialectEditor);
        if (dialectEditorRefresher != null) {
            dialectEditorRefresher.dispose();
        }
    }

    /**
     * Returns the CDO view related to a DRepresentation, or to its semantic target if the
     * DRepresentation itself has no CDO view.
     * 
     * @param dRepresentation
     *            the representation.
     * @return the CDO view, or <code>null</code> if none was found.
     */
    private CDOView getCDOView(final DRepresentation dRepresentation) {
        CDOView cdoView = null;
        // The representation's own view wins; the semantic target is consulted only when the
        // representation has no CDO object or that object has no view.
        CDOObject cdoObject = CDOUtil.getCDOObject(dRepresentation);
        if (cdoObject != null && cdoObject.cdoView() != null) {
            cdoView = cdoObject.cdoView();
        } else if (dRepresentation instanceof DSemanticDecorator) {
            // This may be a wrapper of the actual DRepresentation
            final DSemanticDecorator dSemanticDecorator = (DSemanticDecorator) dRepresentation;
            final EObject target = dSemanticDecorator.getTarget();
            cdoObject = CDOUtil.getCDOObject(target);
            if (cdoObject != null) {
                // The target's view may itself be null, in which case null is returned and no
                // refresher is attached.
                cdoView = cdoObject.cdoView();
            }
        }
        return cdoView;
    }

}
