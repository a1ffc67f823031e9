package fr.brarivan.dsl.viewpoint.collab.ui.internal;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.commands.RollbackCommand;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.sirius.common.ui.tools.api.util.ISaveDialogExtension;

/**
 * This extension is called during the save of a {@link CollaborativeSession} when there are changes
 * to save. It lets the user choose to save the changes and commit them, to save them locally only,
 * or to discard them (a rollback is then performed if the session is not opened elsewhere). <br>
 * This dialog is only relevant if the user enabled both the
 * {@link CDOSiriusPreferenceKeys#PREF_ENABLE_DURABLE_LOCKING} and the
 * {@link CDOSiriusPreferenceKeys#PREF_ENABLE_SAVE_AND_COMMIT_DECORELATION} preference, and the
 * session has local changes.
 *
 */
public class CollaborativeSaveDialogExtension implements ISaveDialogExtension {

    /**
     * These codes are what getButtons hands out and what reactToValue switches on. The three must
     * stay distinct from one another.
     */
    private static final int SAVE_AND_COMMIT_VALUE = -5;

    private static final int SAVE_LOCALLY_VALUE = -4;

    private static final int DISCARD_VALUE = -3;

    /**
     * {@inheritDoc}
     */
    public boolean isSaveDialogFor(Object objectToSave) {
        boolean isSaveDialog = CDOSiriusActivator.getDefault()
                .getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING);
        // The instanceof test sits in the same short-circuit chain, so the casts below run only
        // for a CollaborativeSession with both preferences on.
        isSaveDialog = isSaveDialog
                && CDOSiriusActivator.getDefault().getBooleanCollabPreference(
                        CDOSiriusPreferenceKeys.PREF_ENABLE_SAVE_AND_COMMIT_DECORELATION)
                && objectToSave instanceof CollaborativeSession;
        try {
            if (isSaveDialog) {
                // Only a session whose transaction is dirty gets this dialog. A missing repository
                // manager or a connection failure means no dialog.
                CDORepositoryManager repositoryManager = CDORepositoryManagerRegistry.getRepositoryManager((CollaborativeSession) objectToSave);
                isSaveDialog = isSaveDialog
                        && repositoryManager != null
                        && repositoryManager.getOrCreateTransaction((CollaborativeSession) objectToSave)
                                .isDirty();
            }
        } catch (RepositoryConnectionException e) {
            return false;
        }
        return isSaveDialog;
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, Integer> getButtons(boolean stillOpenElsewhere) {
        // LinkedHashMap keeps insertion order, so buttons come as save and commit, save locally,
        // then discard.
        Map<String, Integer> buttons = new LinkedHashMap<String, Integer>();
        buttons.put(Messages.CollaborativeSaveDialogExtension_saveAndCommitLabel,
                Integer.valueOf(SAVE_AND_COMMIT_VALUE));
        buttons.put(Messages.CollaborativeSaveDialogExtension_saveLocallyLabel,
                Integer.valueOf(SAVE_LOCALLY_VALUE));
        // Both discard variants map to the same code. Only the label changes with whether the
        // session is still open elsewhere.
        if (stillOpenElsewhere) {
            buttons.put(Messages.CollaborativeSaveDialogExtension_doNotSaveLabel,
                    Integer.valueOf(DISCARD_VALUE));
        } else {
            buttons.put(Messages.CollaborativeSaveDialogExtension_discardLabel,
                    Integer.valueOf(DISCARD_VALUE));
        }
        return buttons;
    }

    /**
     * {@inheritDoc}
     */
    public int reactToValue(Object objectToSave, int userChoice, boolean stillOpenElsewhere) {
        CollaborativeSession session = (CollaborativeSession) objectToSave;
        // 0 is returned for both save choices, 1 for discard, and 2 for any unknown choice.
        int returnedValue = 0;
        switch (userChoice) {
            case SAVE_AND_COMMIT_VALUE:
                // This flag decides whether the coming save also commits to the repository.
                session.setCommitOnSave(true);
                break;
            case SAVE_LOCALLY_VALUE:
                session.setCommitOnSave(false);
                break;
            case DISCARD_VALUE:
                returnedValue = 1;

                // The rollback is only performed if the session is not opened elsewhere.
                if (!stillOpenElsewhere) {
                    try {
                        // A connection failure skips the rollback silently, but the discard still
                        // returns 1.
                        CDOTransaction transaction = CDORepositoryManagerRegistry.getRepositoryManager(session).getOrCreateTransaction(session);
                        session.getTransactionalEditingDomain()
                                .getCommandStack()
                                .execute(
                                        new RollbackCommand(session.getTransactionalEditingDomain(), transaction));
                    } catch (RepositoryConnectionException e) {
                        // Ignored: no rollback is performed.
                    }
                }
                break;
            default:
                // Unknown choice.
                returnedValue = 2;
                break;
        }
        return returnedValue;
    }
}
