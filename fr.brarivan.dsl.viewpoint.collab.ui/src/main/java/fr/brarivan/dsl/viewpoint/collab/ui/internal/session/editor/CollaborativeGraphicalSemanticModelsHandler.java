/*
 * Replaces the two semantic-model actions of the session editor's models section so that each
 * opens CreateOrAddRemoteResourceWizard in a dialog on the active shell, bound to this handler's
 * session. Both methods follow the same order: build the wizard, give it the session as a
 * one-element list, pick its mode, create the dialog, title its shell, then open it. The only
 * difference is the mode call, which makes the wizard either create a new remote resource or add
 * an existing one.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.session.editor;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoteresource.CreateOrAddRemoteResourceWizard;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.editor.internal.graphicalcomponents.GraphicalSemanticModelsHandler;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CollaborativeGraphicalSemanticModelsHandler extends GraphicalSemanticModelsHandler {
    public CollaborativeGraphicalSemanticModelsHandler(Session theSession, FormToolkit toolkit,
            IActionBars theActionBars, ISelectionProvider theSelectionProvider, IWorkbenchSite theSite) {
        super(theSession, toolkit, theActionBars, theSelectionProvider, theSite);
    }

    @Override
    protected void createAndRegisterNewSemanticModel() {
        CreateOrAddRemoteResourceWizard wizard = new CreateOrAddRemoteResourceWizard(Boolean.FALSE);
        wizard.setSessions(Arrays.asList(session));
        // Selects the creation mode; addExistingSemanticModel below uses the add mode instead.
        wizard.initializeWizardAsCreateRemoteResource();
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard);
        // create() builds the shell, so it must come before getShell().setText, which would
        // otherwise have no shell to title.
        dialog.create();
        dialog.getShell().setText(
                MessageFormat.format(Messages.CDOActionsFactory_actionLabelToWizardPattern,
                        Messages.CDOActionsFactory_remoteSemanticResourceAddActionLabel));
        // A JFace Dialog blocks on open by default, so this returns only after the wizard closes;
        // its return code is not used.
        dialog.open();
    }

    @Override
    protected void addExistingSemanticModel() {
        CreateOrAddRemoteResourceWizard wizard = new CreateOrAddRemoteResourceWizard(Boolean.FALSE);
        wizard.setSessions(Arrays.asList(session));
        // Selects the add mode; the rest of the sequence matches
        // createAndRegisterNewSemanticModel.
        wizard.initializeWizardAsAddRemoteResource();
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard);
        dialog.create();
        dialog.getShell().setText(
                MessageFormat.format(Messages.CDOActionsFactory_actionLabelToWizardPattern,
                        Messages.CDOActionsFactory_remoteSemanticResourceAddActionLabel));
        dialog.open();
    }
}
