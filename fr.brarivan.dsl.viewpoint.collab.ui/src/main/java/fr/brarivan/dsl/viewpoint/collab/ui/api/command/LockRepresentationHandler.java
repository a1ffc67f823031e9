package fr.brarivan.dsl.viewpoint.collab.ui.api.command;

import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider.CDOActionsFactory;

/**
 * Handler for the lock representation in CDO repository.
 */
public class LockRepresentationHandler extends AbstractCollabHandler {

    /**
     * Constructor.
     */
    public LockRepresentationHandler() {
        // Every execution runs the single representation lock action built here for this handler.
        super(CDOActionsFactory.buildLockDRepresentationAction());
    }

}
