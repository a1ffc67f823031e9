package fr.brarivan.dsl.viewpoint.collab.ui.api.command;

import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider.CDOActionsFactory;

/**
 * Handler for the lock element in the CDO repository.
 */
public class LockElementHandler extends AbstractCollabHandler {

    /**
     * Constructor.
     */
    public LockElementHandler() {
        // Every execution runs the single lock action built here for this handler.
        super(CDOActionsFactory.buildLockSemanticElementAction());
    }

}
