/*
 * Modal dialog with one editable field pre-filled with the given alias, whose width grows with the
 * alias length. When a button is pressed it stores the edited text for OK or null for any other
 * button, and callers read the result with getAlias after the dialog closes.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.dialog;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog letting the user enter a repository alias.
 * 
 * 
 */
public class DialogAliasInput extends Dialog {

	private Text aliasText;

	private String title;

	/**
	 * Holds the initial alias until a button is pressed; it must not be null, since
	 * createDialogArea calls length() and setText on it.
	 */
	private String alias;

	/**
	 * @param parentShell
	 */
	public DialogAliasInput(Shell parentShell, String title, String alias) {
		super(parentShell);
		this.title = title;
		this.alias = alias;
	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 2;

		GridData layoutData = new GridData(SWT.LEFT,
				SWT.CENTER, true, false, 2, 1);
		// Example: a 40-character alias gives 21.05, truncated to 21; a 20-character alias gives
		// 10.5, raised to the minimum of 17. The units are converted with the font's line height.
		double adjustedLength = (alias.length() / 1.9);
		layoutData.widthHint = convertHeightInCharsToPixels(Math.max(17, (int) adjustedLength));
		container.setLayoutData(layoutData);

		Label aliasLabel = new Label(container, SWT.NONE);
		aliasLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		aliasLabel.setText(Messages.DialogAliasInput_repositoryAliasLabel);

		aliasText = new Text(container, SWT.BORDER);
		aliasText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));
		aliasText.setText(alias);
		return container;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// Read here because super.buttonPressed closes the dialog and disposes the text
			// widget.
			alias = aliasText.getText();
		} else {
			alias = null;
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Returns the alias input by the user.
	 * 
	 * @return the alias or <code>null</code> if Cancel was pressed
	 */
	public String getAlias() {
		return alias;
	}

	protected boolean isResizable() {
		// Lets the user widen the dialog for aliases longer than the initial width.
		return true;
	}
}
