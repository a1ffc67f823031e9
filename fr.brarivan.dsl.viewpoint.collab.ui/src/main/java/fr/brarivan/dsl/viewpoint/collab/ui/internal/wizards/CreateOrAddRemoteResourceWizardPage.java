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

/**
 * Page letting the user either create a remote model or add an existing one. The flag starts as
 * true, so the creation radio is preselected.
 */
public class CreateOrAddRemoteResourceWizardPage extends WizardPage {

	private Composite control;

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

		Button btnAdd = new Button(control, SWT.RADIO);
		btnAdd.setSelection(createResource);
		btnAdd.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Button button = (Button) event.widget;
				// SWT sends Selection events to both the deselected and the newly selected radio.
				// Each handler derives the same flag value, so the result does not depend on which
				// event comes first.
				createResource = button.getSelection();
				// Makes the wizard re-query page completeness and navigation after the mode
				// changes.
				getContainer().updateButtons();
			}
		});
		btnAdd.setText(Messages.CreateOrAddRemoteResourceWizardPage_createRemoteModelLabel);

		Label lbl = new Label(control, SWT.NONE);
		String mail = Messages.CreateOrAddRemoteResourceWizardPage_createRemoteModelInfo;
		// Leading spaces indent the explanation under its radio button.
		lbl.setText("     " + mail); //$NON-NLS-1$

		// Intentional blank label
		new Label(control, SWT.NONE);
		new Label(control, SWT.NONE);

		Button btnSend = new Button(control, SWT.RADIO);
		btnSend.setText(Messages.CreateOrAddRemoteResourceWizardPage_addExistingRemoteModelLabel);
		btnSend.setSelection(!createResource);
		btnSend.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Button button = (Button) event.widget;
				createResource = !button.getSelection();
				getContainer().updateButtons();
			}
		});

		Label lblresource = new Label(control, SWT.NONE);
		String sendMessage = Messages.CreateOrAddRemoteResourceWizardPage_addExistingRemoteModelInfo;
		lblresource.setText("     " + sendMessage); //$NON-NLS-1$

		setControl(control);
	}

	public boolean isInRemoteResourceCreationMode() {
		return createResource;
	}
}
