/*
 * Context-menu action that opens the wizard to create or connect to a remote representation set,
 * passing it the collaborative session chosen by the base class's setSelection. It keeps the
 * inherited checkSession, so it applies to any collaborative session. It depends on the inherited
 * isEnabled, which allows a run only once a session has been found.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.actions;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoterepresentations.CreateOrConnectToRemoteRepresentationSetWizard;

import java.text.MessageFormat;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Action for the Eclipse "designers" explorer that allow to connect to a remote session.
 * 
 */
public class ConnectToRemoteResourceSetAction extends AbstractCollabContextMenuAction {

    /**
     * Default constructor.
     */
    public ConnectToRemoteResourceSetAction() {
        super(Messages.CDOActionsFactory_connectToRemoteSessionActionLabel, AbstractUIPlugin
                .imageDescriptorFromPlugin("org.eclipse.sirius.ui", "/icons/full/others/design.gif"));
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        final CreateOrConnectToRemoteRepresentationSetWizard wizard = new CreateOrConnectToRemoteRepresentationSetWizard(
                selectedCollaborativeSession);
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard);
        // The shell exists only after create(), so the title cannot be set any earlier.
        dialog.create();
        dialog.getShell().setText(
                MessageFormat.format(Messages.CDOActionsFactory_actionLabelToWizardPattern,
                        Messages.CDOActionsFactory_connectToRemoteSessionActionLabel));
        dialog.open();
    }

}
