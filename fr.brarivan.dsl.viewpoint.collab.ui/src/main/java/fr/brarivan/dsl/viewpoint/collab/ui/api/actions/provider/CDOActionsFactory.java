package fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.CollabContextMenuAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.LockDRepresentationAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.LockSemanticElementAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.UnlockDRepresentationAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.actions.UnlockSemanticElementAction;

import java.util.List;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.jface.action.IAction;

/**
 * Builds the collaborative actions and holds their labels.
 */
public final class CDOActionsFactory {

    /**
     * Label of the action adding a remote model to a session.
     */
    public static final String ADD_REMOTE_SEMANTIC_RESOURCE_ACTION_LABEL = Messages.CDOActionsFactory_remoteSemanticResourceAddActionLabel;

    /**
     * Label of the action creating a new remote model.
     */
    public static final String CREATE_REMOTE_SEMANTIC_RESOURCE_ACTION_LABEL = Messages.CDOActionsFactory_createRemoteSemanticResourceActionLabel;

    /**
     * Label of the action adding an existing remote model to a session.
     */
    public static final String ADD_EXISTING_REMOTE_SEMANTIC_RESOURCE_ACTION_LABEL = Messages.CDOActionsFactory_existingRemoteSemanticAddActionLabel;

    /**
     * Only static factory methods are offered, and the class is never instantiated.
     */
    private CDOActionsFactory() {
    }

    /**
     * Builds the action that locks the selected semantic elements; it runs on the selection it is given.
     * 
     * @return the action
     */
    public static CollabContextMenuAction buildLockSemanticElementAction() {
        // The boolean is the recursive flag: false here, true in the Recursively builders. The
        // label and the flag must change together so the menu text matches what runs. Builders
        // without a selection return a CollabContextMenuAction, whose selection is set later
        // through setSelection.
        return new LockSemanticElementAction(Messages.CDOActionsFactory_lockSemanticElementActionLabel, false);
    }

    /**
     * Builds the action that locks the selected semantic elements, on the given objects.
     * 
     * @param selection
     *            the objects
     * @return the action
     */
    public static IAction buildLockSemanticElementAction(List<CDOObject> selection) {
        // The overloads taking a list return a plain IAction, bound to that list from construction
        // on.
        return new LockSemanticElementAction(Messages.CDOActionsFactory_lockSemanticElementActionLabel, false, selection);
    }

    /**
     * Builds the action that locks the selected semantic elements and their contents; it runs on the selection it is given.
     * 
     * @return the action
     */
    public static CollabContextMenuAction buildLockSemanticElementRecursivelyAction() {
        // This uses the same action class as the non-recursive builder. Only the label and the
        // true flag differ.
        return new LockSemanticElementAction(Messages.CDOActionsFactory_lockSemanticElementRecursivelyActionLabel, true);
    }

    /**
     * Builds the action that locks the selected semantic elements and their contents, on the given objects.
     * 
     * @param selection
     *            the objects
     * @return the action
     */
    public static IAction buildLockSemanticElementRecursivelyAction(List<CDOObject> selection) {
        return new LockSemanticElementAction(Messages.CDOActionsFactory_lockSemanticElementRecursivelyActionLabel, true, selection);
    }

    /**
     * Builds the action that unlocks the selected semantic elements; it runs on the selection it is given.
     * 
     * @return the action
     */
    public static CollabContextMenuAction buildUnlockSemanticElementAction() {
        // Unlocking follows the same flag rule as the lock builders, with the unlock label.
        return new UnlockSemanticElementAction(Messages.CDOActionsFactory_unlockSemanticElementActionLabel, false);
    }

    /**
     * Builds the action that unlocks the selected semantic elements, on the given objects.
     * 
     * @param selection
     *            the objects
     * @return the action
     */
    public static IAction buildUnlockSemanticElementAction(List<CDOObject> selection) {
        return new UnlockSemanticElementAction(Messages.CDOActionsFactory_unlockSemanticElementActionLabel, false, selection);
    }

    /**
     * Builds the action that unlocks the selected semantic elements and their contents; it runs on the selection it is given.
     * 
     * @return the action
     */
    public static CollabContextMenuAction buildUnlockSemanticElementRecursivelyAction() {
        return new UnlockSemanticElementAction(Messages.CDOActionsFactory_unlockSemanticElementRecursivelyActionLabel, true);
    }

    /**
     * Builds the action that unlocks the selected semantic elements and their contents, on the given objects.
     * 
     * @param selection
     *            the objects
     * @return the action
     */
    public static IAction buildUnlockSemanticElementRecursivelyAction(List<CDOObject> selection) {
        return new UnlockSemanticElementAction(Messages.CDOActionsFactory_unlockSemanticElementRecursivelyActionLabel, true, selection);
    }

    /**
     * Builds the action that locks the selected representations; it runs on the selection it is given.
     * 
     * @return the action
     */
    public static CollabContextMenuAction buildLockDRepresentationAction() {
        // Representation actions take no recursive flag, only a label and, in the overload, a
        // selection.
        return new LockDRepresentationAction(Messages.CDOActionsFactory_lockRepresentationActionLabel);
    }

    /**
     * Builds the action that locks the selected representations, on the given objects.
     * 
     * @param selection
     *            the objects
     * @return the action
     */
    public static IAction buildLockDRepresentationAction(List<CDOObject> selection) {
        return new LockDRepresentationAction(Messages.CDOActionsFactory_lockRepresentationActionLabel, selection);
    }

    /**
     * Builds the action that unlocks the selected representations; it runs on the selection it is given.
     * 
     * @return the action
     */
    public static CollabContextMenuAction buildUnlockDRepresentationAction() {
        return new UnlockDRepresentationAction(Messages.CDOActionsFactory_unlockRepresentationActionLabel);
    }

    /**
     * Builds the action that unlocks the selected representations, on the given objects.
     * 
     * @param selection
     *            the objects
     * @return the action
     */
    public static IAction buildUnlockDRepresentationAction(List<CDOObject> selection) {
        return new UnlockDRepresentationAction(Messages.CDOActionsFactory_unlockRepresentationActionLabel, selection);
    }
}
