package fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoterepresentations;

import fr.brarivan.dsl.viewpoint.collab.api.AbstractImporterExporter.ImportExportImageMode;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * The page of the import wizard where the user chooses which images are imported along with the
 * models: all, the used ones only, or none.
 */
public class ImportOptionsPage extends WizardPage {

	/** The chosen mode; all images unless the user chooses otherwise. */
	private ImportExportImageMode importImageMode = ImportExportImageMode.ALL;

	/**
	 * Creates the page.
	 * 
	 * @param pageName
	 *            the page name
	 */
	public ImportOptionsPage(String pageName) {
		super(pageName);
		setDescription(Messages.ImportOptionsPage_description);
	}

	@Override
	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(1, false));
		Group imageGroup = new Group(control, SWT.NONE);
		imageGroup.setText(Messages.ImportOptionsPage_imageGroup_name);
		imageGroup.setLayout(new GridLayout(1, false));
		createModeButton(imageGroup, ImportExportImageMode.ALL, Messages.ImportOptionsPage_importAll_title,
				Messages.ImportOptionsPage_importAll_tooltip);
		createModeButton(imageGroup, ImportExportImageMode.USED, Messages.ImportOptionsPage_importUsed_title,
				Messages.ImportOptionsPage_importUsed_tooltip);
		createModeButton(imageGroup, ImportExportImageMode.NONE, Messages.ImportOptionsPage_importNone_title,
				Messages.ImportOptionsPage_importNone_tooltip);
		setControl(control);
	}

	private void createModeButton(Composite parent, ImportExportImageMode mode, String title, String tooltip) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(title);
		button.setToolTipText(tooltip);
		// The button for the current mode starts selected, so exactly one of the three is
		// selected.
		button.setSelection(mode == importImageMode);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selection events also reach the button being cleared. Only the newly selected
				// one writes the mode, so event order does not matter.
				if (button.getSelection()) {
					importImageMode = mode;
				}
			}
		});
	}

	/**
	 * Returns which images are imported.
	 * 
	 * @return the image mode
	 */
	public ImportExportImageMode getImportImageMode() {
		// ALL until the user selects another button.
		return importImageMode;
	}

	/**
	 * Shows an error on the page, from any thread.
	 * 
	 * @param message
	 *            the error message
	 */
	public void displayError(final String message) {
		// The message is dropped when the page has no shell yet or the shell is disposed.
		if (getShell() != null && !getShell().isDisposed()) {
			// syncExec blocks the caller until the UI thread has set the message. Called from the
			// UI thread, it runs at once.
			getShell().getDisplay().syncExec(() -> setErrorMessage(message));
		}
	}
}
