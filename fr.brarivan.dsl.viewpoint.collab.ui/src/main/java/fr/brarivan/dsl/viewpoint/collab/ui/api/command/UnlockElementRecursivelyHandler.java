package fr.brarivan.dsl.viewpoint.collab.ui.api.command;

import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider.CDOActionsFactory;

/**
 * Unlock the selected semantic elements in the CDO repository recursively.
 */
public class UnlockElementRecursivelyHandler extends AbstractCollabHandler {

    /**
     * Constructor.
     */
    public UnlockElementRecursivelyHandler() {
        // Every execution runs the single recursive unlock action built here for this handler's
        // lifetime.
        super(CDOActionsFactory.buildUnlockSemanticElementRecursivelyAction());
    }

}
