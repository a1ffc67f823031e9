/*
 * Context-menu action that opens the wizard to create or add a remote semantic resource in a
 * collaborative session. The base class decides when the action is offered by calling
 * checkSession, which this class narrows to collaborative sessions that have a registered
 * repository manager. The base class's setSelection picks the session, and run hands that single
 * session to the wizard and shows it in a dialog on the active shell.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.actions;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider.CDOActionsFactory;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoteresource.CreateOrAddRemoteResourceWizard;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Action that opens the wizard to create or add a remote semantic resource in the selected
 * {@link CollaborativeSession}.
 * 
 */
public class AddRemoteSemanticResourceAction extends AbstractCollabContextMenuAction {

    /**
     * Default constructor.
     */
    public AddRemoteSemanticResourceAction() {
        super(CDOActionsFactory.ADD_REMOTE_SEMANTIC_RESOURCE_ACTION_LABEL, AbstractUIPlugin
                .imageDescriptorFromPlugin("org.eclipse.sirius.ui", "/icons/full/others/add.gif"));
    }

    @Override
    protected boolean checkSession(Session session) {
        try {
            // A failed connection while looking up the repository manager counts as not
            // applicable, so the entry is hidden instead of the error spreading to the menu code.
            if (session instanceof CollaborativeSession
                    && CDORepositoryManagerRegistry.getRepositoryManager(session) != null) {
                return true;
            }
            return false;
        } catch (RepositoryConnectionException e) {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void run() {
        super.run();
        final CreateOrAddRemoteResourceWizard wizard = new CreateOrAddRemoteResourceWizard();
        wizard.setSessions(Arrays.asList(new Session[] {selectedCollaborativeSession}));
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard);
        // create() builds the shell, so its title can be set here before open() shows the dialog.
        dialog.create();
        dialog.getShell().setText(
                MessageFormat.format(Messages.CDOActionsFactory_actionLabelToWizardPattern,
                        CDOActionsFactory.ADD_REMOTE_SEMANTIC_RESOURCE_ACTION_LABEL));
        dialog.open();
    }

}
