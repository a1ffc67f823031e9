package fr.brarivan.dsl.viewpoint.collab.ui.api.command;

import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider.CDOActionsFactory;

/**
 * Unlock the selected semantic elements in the CDO repository.
 */
public class UnlockElementHandler extends AbstractCollabHandler {

    /**
     * Constructor.
     */
    public UnlockElementHandler() {
        // Every execution runs the single unlock action built here for this handler.
        super(CDOActionsFactory.buildUnlockSemanticElementAction());
    }

}
