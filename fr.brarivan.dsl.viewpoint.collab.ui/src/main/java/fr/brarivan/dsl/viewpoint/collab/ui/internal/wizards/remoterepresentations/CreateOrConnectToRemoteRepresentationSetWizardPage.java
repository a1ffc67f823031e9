/*
 * Builds a wizard page with two radio buttons, one to create a new remote representation set and
 * one to connect to an existing one. Each button has two empty spacer labels above it and an
 * indented description label below it. A single boolean field holds the choice. Each button's
 * selection listener updates that field and asks the wizard container to refresh its buttons.
 * Callers read the choice through isCreateNewRemoteRepresentationSet.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoterepresentations;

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
 * Page that lets the user either create a new remote representation set or connect to an existing
 * one. The choice is read back through isCreateNewRemoteRepresentationSet().
 */
public class CreateOrConnectToRemoteRepresentationSetWizardPage extends WizardPage {
	private Composite control;
	/**
	 * Starts as true, so the create button is preselected and the getter returns true even if the
	 * user never touches the page.
	 */
	private boolean createRepresentationSet = true;

	public CreateOrConnectToRemoteRepresentationSetWizardPage(String pageName) {
		super(pageName);
		setDescription(Messages.CreateOrConnectToRemoteRepresentationSetWizardPage_description);
	}

	@Override
	public void createControl(Composite parent) {
		control = SWTUtil.createCompositeBothFill(parent, 1, false);

		// Empty labels used as vertical spacers
		new Label(control, SWT.NONE);
		new Label(control, SWT.NONE);
		final Button createButton = new Button(control, SWT.RADIO);
		// The create button's selection is taken from the field, and the other button gets the
		// opposite value, so exactly one button starts selected.
		createButton.setSelection(createRepresentationSet);
		createButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Button button = (Button) event.widget;
				// SWT sends Selection events to both the radio that gains selection and the radio
				// that loses it. Both listeners therefore write the same value: this one copies
				// its state, and the other one negates its state.
				createRepresentationSet = button.getSelection();
				// Makes the wizard ask its pages again about completion and navigation, since the
				// choice can change which page comes next.
				getContainer().updateButtons();
			}
		});
		createButton.setText(Messages.CreateOrConnectToRemoteRepresentationSetWizardPage_createRemoteRepresentationSetLabel);

		final Label createDescriptionLabel = new Label(control, SWT.NONE);
		// The five leading spaces indent the description under its radio button.
		createDescriptionLabel.setText("     " + Messages.CreateOrConnectToRemoteRepresentationSetWizardPage_createRemoteRepresentationSetDescription);

		new Label(control, SWT.NONE);
		new Label(control, SWT.NONE);
		final Button addExistingButton = new Button(control, SWT.RADIO);
		addExistingButton.setText(Messages.CreateOrConnectToRemoteRepresentationSetWizardPage_addExistingRemoteRepresentationSetLabel);
		addExistingButton.setSelection(!createRepresentationSet);
		addExistingButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Button button = (Button) event.widget;
				createRepresentationSet = !button.getSelection();
				getContainer().updateButtons();
			}
		});
		final Label addExistingDescriptionLabel = new Label(control, SWT.NONE);
		addExistingDescriptionLabel.setText("     " + Messages.CreateOrConnectToRemoteRepresentationSetWizardPage_addExistingRemoteRepresentationSetDescription);

		setControl(control);
	}

	public boolean isCreateNewRemoteRepresentationSet() {
		return createRepresentationSet;
	}
}
