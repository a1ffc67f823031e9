/*
 * Wizard page with two radio buttons for choosing between creating a new remote model and adding
 * an existing one. The choice is kept in a single boolean, which the wizard reads through
 * isInRemoteResourceCreationMode. Each radio listener rewrites that boolean and asks the container
 * to refresh its buttons, so the wizard's navigation state follows the current choice.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.common.ui.tools.api.util.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class CreateOrAddRemoteResourceWizardPage extends WizardPage {

	private Composite control;

	/**
	 * Starts as true, so on first display the create radio is selected and the add-existing radio
	 * is not.
	 */
	private boolean createResource = true;

	public CreateOrAddRemoteResourceWizardPage(String pageName) {
		super(pageName);
		setDescription(Messages.CreateOrAddRemoteResourceWizardPage_description);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {

		control = SWTUtil.createCompositeBothFill(parent, 1, false);

		// Intentional blank label
		new Label(control, SWT.NONE);
		new Label(control, SWT.NONE);

		Button btnCreate = new Button(control, SWT.RADIO);
		btnCreate.setSelection(createResource);
		btnCreate.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Button button = (Button) event.widget;
				// SWT sends a Selection event both to the radio being selected and to the one
				// being cleared, so both listeners run on one switch and agree: choosing
				// add-existing gives false here and !true = false in the other listener.
				createResource = button.getSelection();
				// Makes the container ask the wizard again which buttons to enable, now that the
				// mode has changed.
				getContainer().updateButtons();
			}
		});
		btnCreate.setText(Messages.CreateOrAddRemoteResourceWizardPage_createRemoteModelLabel);

		Label createInfoLabel = new Label(control, SWT.NONE);
		String createInfo = Messages.CreateOrAddRemoteResourceWizardPage_createRemoteModelInfo;
		// The five leading spaces indent the info text under its radio button, because the
		// one-column layout gives no indent of its own.
		createInfoLabel.setText("     " + createInfo); //$NON-NLS-1$

		// Intentional blank label
		new Label(control, SWT.NONE);
		new Label(control, SWT.NONE);

		Button btnAddExisting = new Button(control, SWT.RADIO);
		btnAddExisting.setText(Messages.CreateOrAddRemoteResourceWizardPage_addExistingRemoteModelLabel);
		btnAddExisting.setSelection(!createResource);
		btnAddExisting.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Button button = (Button) event.widget;
				createResource = !button.getSelection();
				getContainer().updateButtons();
			}
		});

		Label addExistingInfoLabel = new Label(control, SWT.NONE);
		String addExistingInfo = Messages.CreateOrAddRemoteResourceWizardPage_addExistingRemoteModelInfo;
		addExistingInfoLabel.setText("     " + addExistingInfo); //$NON-NLS-1$

		// Registers the composite as the page's control, which the wizard dialog needs before it
		// can show the page.
		setControl(control);
	}

	public boolean isInRemoteResourceCreationMode() {
		return createResource;
	}
}
