/* Stand-in for Sirius' BooleanFieldEditorWithHelp (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.preference;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A check box field editor followed by a help icon. The help text is the tooltip of both the check
 * box and the icon.
 */
public class BooleanFieldEditorWithHelp extends BooleanFieldEditor {

	private String helpText;

	private Label helpLabel;

	/**
	 * Creates the editor.
	 * 
	 * @param name
	 *            the preference name
	 * @param labelText
	 *            the text of the check box
	 * @param helpText
	 *            the help shown as tooltip
	 * @param parent
	 *            the parent composite
	 */
	public BooleanFieldEditorWithHelp(String name, String labelText, String helpText, Composite parent) {
		// The controls are created here, once the help text is known.
		this.helpText = helpText;
		init(name, labelText);
		createControl(parent);
	}

	@Override
	public int getNumberOfControls() {
		return 2;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		super.doFillIntoGrid(parent, numColumns - 1);
		getChangeControl(parent).setToolTipText(helpText);
		helpLabel = new Label(parent, SWT.NONE);
		helpLabel.setImage(JFaceResources.getImage(Dialog.DLG_IMG_HELP));
		helpLabel.setToolTipText(helpText);
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		super.adjustForNumColumns(numColumns - 1);
	}

	@Override
	public void setEnabled(boolean enabled, Composite parent) {
		super.setEnabled(enabled, parent);
		helpLabel.setEnabled(enabled);
	}
}
