/*
 * Asks the user for a user name and password in a modal dialog, optionally with a remember-me
 * checkbox. The initial AuthenticationInfo, or one given through setResult, prefills the user name
 * and the checkbox and is returned unchanged if the dialog is cancelled. The retry flag must be
 * set before open, because the icon and message choice happen while the dialog area is built. Only
 * okPressed replaces the result, with the typed values and the checkbox state.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.credentials;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.AuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to display on password validation.
 */
public class UserValidationDialog extends Dialog {

	private Text usernameText;

	private Text passwordText;
	
	private Button saveButton;

	/**
	 * Holds the prefill value until OK is pressed and the typed credentials afterwards; it may be
	 * null, which the helper methods at the end of the class treat as an empty user name with
	 * saving on.
	 */
	private AuthenticationInfo result;

	private Image titleImage = null;

	/**
	 * Read only while building the controls, so changing it after open has no visible effect.
	 */
	private boolean failedAndRetry;
	
	/**
	 * Constructor of the dialog.
	 * @param init The initial value of the password dialog completion.
	 * @param parentShell The parent shell.
	 */
	public UserValidationDialog(AuthenticationInfo init, Shell parentShell) {
		super(parentShell);
		result = init;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.UserValidationDialog_title);
		newShell.setImage(titleImage);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite dialogAreaComposite = (Composite) super.createDialogArea(parent);
		Composite dialogContent = new Composite(dialogAreaComposite, SWT.NONE);
		
		// Layout
		GridLayout layout = new GridLayout(2, false);
		// Two columns hold the status icon on the left and the field container on the right.
		dialogContent.setLayout(layout);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		dialogContent.setLayoutData(layoutData);

		createImageSection(dialogContent);
		createFieldsSection(dialogContent);

		applyDialogFont(dialogAreaComposite);
		
		return dialogAreaComposite;
	}

	private void createImageSection(Composite composite) {

		Image image;
		// The question icon is used for a first request and the error icon after a failed attempt;
		// if the display gives no image, no label is added and the fields take the first column.
		if (!failedAndRetry) {
			image = composite.getDisplay().getSystemImage(SWT.ICON_QUESTION);
		} else {
			image = composite.getDisplay().getSystemImage(SWT.ICON_ERROR);
		}

		if (image != null) {
			Label imageLabel = new Label(composite, SWT.NONE);
			imageLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.BEGINNING, false, false));
			imageLabel.setImage(image);
		}
	}

	/**
	 * Must be called before open; DefaultCredentialsProvider calls it after setResult and just
	 * before open.
	 */
	public void setFailedAndRetry(boolean failedAndRetry) {
		this.failedAndRetry = failedAndRetry;

	}

	private void createFieldsSection(Composite composite) {
		Composite fieldContainer = new Composite(composite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		fieldContainer.setLayout(gridLayout);
		GridData gridData = new GridData();
		fieldContainer.setLayoutData(gridData);

		Label messageLabel = new Label(fieldContainer, SWT.LEFT | SWT.WRAP);
		GridData messageGridData = new GridData(SWT.BEGINNING, GridData.BEGINNING, false, false, 2, 1);
		// The message spans both columns and wraps at a fixed width of 300 dialog units, converted
		// to pixels for the current font.
		messageGridData.widthHint = convertHorizontalDLUsToPixels(300);
		messageLabel.setLayoutData(messageGridData);

		if (!failedAndRetry) {
			messageLabel.setText(Messages.UserValidationDialog_message);
		} else {
			// After a failure the text becomes the error message, a space, then the normal
			// message.
			messageLabel.setText(MessageFormat.format("{0} {1}", //$NON-NLS-1$
					Messages.UserValidationDialog_error, Messages.UserValidationDialog_message));
		}

		Label usernameLabel = new Label(fieldContainer, SWT.NONE);
		usernameLabel.setText(Messages.UserValidationDialog_userNameLabel);
		usernameText = new Text(fieldContainer, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		usernameText.setLayoutData(gridData);
		// Prefills from the current result's user id, or the empty string when the result is null.
		usernameText.setText(getUserName());

		Label passwordLabel = new Label(fieldContainer, SWT.NONE);
		passwordLabel.setText(Messages.UserValidationDialog_passwordLabel);
		passwordText = new Text(fieldContainer, SWT.PASSWORD | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		passwordText.setLayoutData(gridData);
		// The password is never prefilled, even when the initial result carries one.
		passwordText.setText(""); //$NON-NLS-1$
		boolean displaySaveButton = CDOSiriusActivator.getDefault().getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_DISPLAY_AUTHENTICATION_REMEMBER_ME);
		if (displaySaveButton) {
			saveButton = new Button(fieldContainer, SWT.CHECK);
			saveButton.setLayoutData(new GridData(SWT.BEGINNING, GridData.BEGINNING, false, false, 2, 1));
			saveButton.setText(Messages.UserValidationDialog_rememberMeLabel);
			// The checkbox starts from the current result's save flag, or checked when there is no
			// result.
			saveButton.setSelection(saveResult());
		} else {
			// A null button marks the checkbox as hidden; okPressed then records false for saving.
			saveButton = null;
		}
	}

	@Override
	protected void okPressed() {
		boolean saveResult = false;
		if (saveButton != null) {
			saveResult = saveButton.getSelection();
		}
		// A new object is built from the field texts, so the initial object passed to the
		// constructor or setResult is never modified.
		result = new AuthenticationInfo(usernameText.getText(), passwordText.getText(), saveResult);
		super.okPressed();
	}

	/**
	 * Change the returned result for this dialog (kept as is if the user
	 * cancels the dialog).
	 * 
	 * @param result
	 *            The dialog default result.
	 */
	public void setResult(AuthenticationInfo result) {
		this.result = result;
	}

	/**
	 * Returns the credentials entered in the dialog.
	 * 
	 * @return the credentials entered in the dialog, or the initial ones if
	 *         the user cancelled the dialog
	 */
	public AuthenticationInfo getResult() {
		return result;
	}

	private String getUserName() {
		return result != null ? result.getUserID() : ""; //$NON-NLS-1$
	}
	
	private boolean saveResult() {
		// With no result the checkbox defaults to checked.
		return result != null ? result.saveResult() : true;
	}
}
