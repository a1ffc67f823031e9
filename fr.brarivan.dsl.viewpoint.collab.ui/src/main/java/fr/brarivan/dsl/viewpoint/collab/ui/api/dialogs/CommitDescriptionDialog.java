/*
 * Shows a resizable dialog in which the user edits a commit description, prefilled from a computed
 * CommitDescriptionResult when one is given, with an optional warning line under the text box. The
 * typed text is copied into the description field only when OK is pressed, so getDescription
 * returns it after open() returned OK. Ignore closes the dialog with IDialogConstants.IGNORE_ID
 * and Cancel goes through the base class, and both leave the description as it was set at
 * construction. JFace calls createDialogArea and createButtonsForButtonBar to build the widgets
 * when the dialog opens.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.dialogs;

import fr.brarivan.dsl.viewpoint.collab.api.commit.description.CommitDescriptionResult;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.sirius.common.tools.api.util.StringUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to enter a commit description.
 */
public class CommitDescriptionDialog extends Dialog {

	private String titleMessage;
	private Image titleImage;
	private String message;
	private String warningMessage;
	private Text text;
	/**
	 * Holds the computed description until OK is pressed, then the edited text; it stays null when
	 * no computed description was given and OK was never pressed.
	 */
	private String description;

	/**
	 * Constructs a new CommitDescriptionDialog.
	 * 
	 * @param parentShell
	 *            the parent shell.
	 * @param computedCommitDescription
	 *            the default result description.
	 * @param warningMessage
	 *            an optional warning message to display in the dialog.
	 */
	public CommitDescriptionDialog(Shell parentShell, CommitDescriptionResult computedCommitDescription, String warningMessage) {
		super(parentShell);
		setShellStyle(SWT.TITLE | SWT.RESIZE);

		this.titleMessage = Messages.CommitDescriptionDialog_title;
		this.titleImage = CDOSiriusUIActivator.getDefault().getImage(IImageKeys.IMG_COMMIT_INFOS);

		this.warningMessage = warningMessage;
		this.message = Messages.CommitDescriptionDialog_description;

		// A null result, as passed by the one-argument constructor, leaves description null and
		// the text box empty.
		if (computedCommitDescription != null) {
			this.description = computedCommitDescription.getCommitDescrition();
		}

	}

	/**
	 * Constructs a new CommitDescriptionDialog.
	 * 
	 * @param parentShell
	 *            the parent shell.
	 */
	public CommitDescriptionDialog(Shell parentShell) {
		this(parentShell, null, null);
	}

	/**
	 * Sets a 400 by 300 minimum before the base configuration, then applies the title and icon
	 * loaded in the constructor.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		// save the default minimum dimension
		newShell.setMinimumSize(new Point(400, 300));
		// configure
		super.configureShell(newShell);
		newShell.setText(titleMessage);
		newShell.setImage(titleImage);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// The layout of the base area is replaced with a single column, with margins of 15 pixels
		// wide and 5 high.
		Composite composite = (Composite) super.createDialogArea(parent);
		applyDialogFont(composite);

		GridLayout compositeLayout = new GridLayout(1, false);
		compositeLayout.marginHeight = 5;
		compositeLayout.marginWidth = 15;
		composite.setLayout(compositeLayout);

		// The ViewForm holds the message label in its top-left slot and takes the text box as its
		// content, which fills the remaining space.
		final ViewForm viewForm = new ViewForm(composite, SWT.NONE);
		viewForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Description line.
		// Message description text.
		Label label = new Label(viewForm, SWT.NONE);
		viewForm.setTopLeft(label);
		label.setText(message);

		this.text = new Text(viewForm, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);

		// Read from a JVM system property, which defaults to 255 when absent or not a number.
		// Values under 10, such as 5 or -1, leave the text box without a limit rather than
		// truncating input.
		int maxLength = Integer.getInteger("fr.brarivan.dsl.viewpoint.collab.common.commit.description.max.length", 255);
		if (maxLength>=10) {
			text.setTextLimit(maxLength);
		}
		
		// Add support for selecting all text.
		text.addListener(SWT.KeyUp, new Listener() {
			public void handleEvent(Event e) {
				// The state mask is compared exactly, so only Ctrl alone with A selects all;
				// Ctrl+Shift+A gives a different mask and is ignored.
				if (e.stateMask == SWT.CTRL) {
					if (e.keyCode == 'a') {
						((Text) e.widget).selectAll();
					}
				}
			}
		});

		// SWT's Text.setText rejects null, hence the guard.
		if (description!=null) {
			this.text.setText(description);
		}
		
		viewForm.setContent(text);

		// The warning area is created only for a non-empty message; with no warning the dialog
		// shows just the label and the text box.
		if (!StringUtil.isEmpty(warningMessage)) {
			Composite warningComposite = new Composite(composite, SWT.NONE);
			warningComposite.setLayout(new GridLayout(1, false));
			CLabel warningMessageLabel = new CLabel(warningComposite, SWT.NONE);
			warningMessageLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
			warningMessageLabel.setText(warningMessage);
			warningMessageLabel.setImage(getWarningImg());
		}

		return composite;
	}

	/**
	 * Returns the system warning icon.
	 */
	public Image getWarningImg() {
		/*
		 * Use the current dialog as shell only if it already exists, else fall
		 * back to the parent shell.
		 */
		Shell shell = this.getShell();
		if (shell == null || shell.isDisposed()) {
			shell = this.getParentShell();
		}

		final Display display;
		// With neither shell usable, falls back to the calling thread's display, which exists only
		// on a UI thread; elsewhere the lookup ends in IllegalStateException.
		if (shell != null && !shell.isDisposed()) {
			display = shell.getDisplay();
		} else {
			display = Display.getCurrent();
			if (display == null) {
				throw new IllegalStateException(Messages.CommitDescriptionDialog_displayLookupError);
			}
		}

		// A one-slot array lets the lambda hand the image back. syncExec blocks until the UI
		// thread has run it, and runs it at once when already on that thread. System images belong
		// to the display and are not disposed by this dialog.
		final Image[] image = new Image[1];
		display.syncExec(() -> image[0] = display.getSystemImage(SWT.ICON_WARNING));
		return image[0];

	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed closes the dialog and disposes the Text widget, after which
		// its content can no longer be read.
		this.description = text.getText()!=null ? text.getText() : "";
		super.okPressed();
	}

	public String getDescription() {
		return description;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The & prefix makes the first letter of the OK label a mnemonic, and OK is made the
		// default button.
		createButton(parent, IDialogConstants.OK_ID, "&" + IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.IGNORE_ID, IDialogConstants.IGNORE_LABEL, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The base class maps only OK and Cancel, so Ignore is handled here. The dialog closes
		// with IGNORE_ID as its return code and leaves description untouched.
		if (IDialogConstants.IGNORE_ID == buttonId) {
			setReturnCode(IDialogConstants.IGNORE_ID);
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}

}
