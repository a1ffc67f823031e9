package fr.brarivan.dsl.viewpoint.collab.ui.api.command;

import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider.CDOActionsFactory;

/**
 * Lock the selected semantic elements in the CDO repository recursively.
 */
public class LockElementRecursivelyHandler extends AbstractCollabHandler {

    /**
     * Constructor.
     */
    public LockElementRecursivelyHandler() {
        // Every execution runs the single recursive lock action built here, for this handler's
        // lifetime.
        super(CDOActionsFactory.buildLockSemanticElementRecursivelyAction());
    }

}
