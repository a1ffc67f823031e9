/*
 * Asks the user for a remote resource name in a resizable dialog, with an optional warning row
 * shown above the name field. The text field starts with the initial value, fully selected.
 * Pressing OK copies the field's text into resourceName, and any other button sets it to an empty
 * string, so getResourceName gives the user's choice once the dialog has closed. The title and
 * label are applied only when they are non-null.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog box which allows to choose a name for a remote resource. This dialog box can display a
 * warning message.
 * 
 */
public class RemoteResourceNameDialog extends Dialog {

	private String title;

	private String labelText;

	/**
	 * Holds the initial value until a button is pressed, then the entered text on OK or an empty
	 * string otherwise.
	 */
	private String resourceName;

	private Text text;

	private String warningMessage;

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param title
	 *            the label of the dialog
	 * @param warningMessage
	 *            the warning message
	 * @param label
	 *            the label of the field
	 * @param initialValue
	 *            the initial value of the field
	 */
	public RemoteResourceNameDialog(Shell parentShell, String title, String warningMessage, String label, String initialValue) {
		super(parentShell);
		this.warningMessage = warningMessage;
		this.title = title;
		this.labelText = label;
		this.resourceName = initialValue;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The warning is added directly to the parent before the standard dialog area is built, so
		// it appears above the name row; with a null or empty message nothing is added.
		createWarningMessage(parent);

		Composite container = (Composite) super.createDialogArea(parent);
		// Three columns in order: the field label, a help icon carrying the tooltip, and the text
		// field.
		GridLayout layout = new GridLayout(3, false);
		container.setLayout(layout);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		// The preferred width is 300 horizontal dialog units, converted to pixels from the dialog
		// font's metrics.
		layoutData.widthHint = convertHorizontalDLUsToPixels(300);
		container.setLayoutData(layoutData);
		Label label = new Label(container, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		if (labelText != null) {
			label.setText(labelText);
		}
		label.setFont(container.getFont());
		Label infoIconLabel = new Label(container, SWT.NULL);
		infoIconLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		infoIconLabel.setImage(JFaceResources.getImage(Dialog.DLG_IMG_HELP));
		infoIconLabel.setToolTipText(Messages.RemoteResourceNameDialog_tooltipInfoMessage);
		text = new Text(container, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		if (resourceName != null) {
			text.setText(resourceName);
		}
		text.setFont(container.getFont());
		// Selecting everything lets the user replace the prefilled name just by typing.
		text.selectAll();
		return container;
	}

	private Control createWarningMessage(Composite parent) {
		Composite warningComposite = null;
		if (warningMessage != null && !warningMessage.isEmpty()) {
			warningComposite = new Composite(parent, SWT.NONE);
			warningComposite.setLayout(new GridLayout(2, false));

			GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
			layoutData.widthHint = convertHorizontalDLUsToPixels(300);
			warningComposite.setLayoutData(layoutData);

			Label warningIconLabel = new Label(warningComposite, SWT.NONE);
			warningIconLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			warningIconLabel.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING));

			Label descriptionLabel = new Label(warningComposite, SWT.WRAP);
			descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			descriptionLabel.setText(warningMessage);

		}
		// Null when no warning was shown; createDialogArea ignores the result.
		return warningComposite;
	}

	/**
	 * Get the name of the remote resource.
	 * 
	 * @return the name or an empty string if user canceled the dialog box.
	 */
	public String getResourceName() {
		return resourceName;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// The text is read here, before super.buttonPressed closes the dialog and disposes the
			// widget.
			resourceName = text.getText();
		} else {
			// After a cancel, getResourceName returns an empty string rather than the initial
			// value.
			resourceName = ""; //$NON-NLS-1$
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

}
