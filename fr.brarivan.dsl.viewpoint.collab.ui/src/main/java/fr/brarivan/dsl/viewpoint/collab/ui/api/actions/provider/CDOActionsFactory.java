package fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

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

    private CDOActionsFactory() {
    }
}
