package fr.brarivan.dsl.viewpoint.collab.ui.api.command;

import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider.CDOActionsFactory;

/**
 * Unlock the selected representations in the CDO repository.
 */
public class UnlockRepresentationHandler extends AbstractCollabHandler {

    /**
     * Constructor.
     */
    public UnlockRepresentationHandler() {
        // Every execution runs the single representation unlock action built here for this
        // handler.
        super(CDOActionsFactory.buildUnlockDRepresentationAction());
    }

}
