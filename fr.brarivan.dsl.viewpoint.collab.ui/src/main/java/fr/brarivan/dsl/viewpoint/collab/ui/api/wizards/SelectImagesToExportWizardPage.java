/*
 * Builds a wizard page that stacks an information note, a workspace image picker and an "override
 * existing images" checkbox, and exposes the user's choices to the owning wizard. createControl
 * calls the three section builders in that order, so the controls appear top to bottom in one grid
 * column. The checkbox listener keeps overrideExistingImages in step with the button.
 * getAllImagesToExport delegates to the picker composite, which exists only after createControl
 * has run. displayError can be called from any thread because it pushes the message onto the UI
 * thread.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.image.SelectImagesInWorkspaceComposite;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.viewpoint.provider.SiriusEditPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page to select the workspace images to export.
 * 
 */
public class SelectImagesToExportWizardPage extends WizardPage {

	/**
	 * Starts false and changes only when the user toggles the checkbox, because setSelection does
	 * not fire a selection event.
	 */
	private boolean overrideExistingImages;

	/**
	 * Assigned only in createTreeViewers, so it stays null until createControl has built the page.
	 */
	private SelectImagesInWorkspaceComposite treeViewersComposite;

	public SelectImagesToExportWizardPage(String pageName) {
		super(pageName);
		setDescription(Messages.SelectImagesToExportWizardPage_description);
	}

	public void createControl(Composite parent) {
		Composite mainContainer = new Composite(parent, SWT.NONE);
		mainContainer.setLayout(new GridLayout());
		mainContainer
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
						1));

		createInformationSection(mainContainer);
		createTreeViewers(mainContainer);
		createOverrideCheckBox(mainContainer);

		setControl(mainContainer);
	}

	/**
	 * Create the information section
	 * 
	 * @param parent
	 */
	protected void createInformationSection(Composite parent) {
		Composite informationComposite = new Composite(parent, SWT.NONE);
		informationComposite.setLayout(new GridLayout(2, false));
		GridData compositeLayoutData = new GridData(SWT.FILL, SWT.TOP, true,
				false, 1, 1);
		// The width hint keeps the wrapping label from stretching to one long line, so the note
		// wraps inside roughly 300 pixels.
		compositeLayoutData.widthHint = 300;
		informationComposite.setLayoutData(compositeLayoutData);

		Label informationImage = new Label(informationComposite, SWT.NONE);
		GridData imageLayoutData = new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1);
		informationImage.setLayoutData(imageLayoutData);
		informationImage.setImage(getInfoIcon());

		Label informationDescription = new Label(informationComposite,
				SWT.WRAP);
		informationDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1));
		informationDescription
				.setText(Messages.SelectImagesToExportWizardPage_informationNote);
	}

	/**
	 * Create the tree viewers
	 * 
	 * @param parent
	 */
	protected void createTreeViewers(Composite parent) {
		treeViewersComposite = new SelectImagesInWorkspaceComposite(parent,
				SWT.NONE);
	}

	/**
	 * Create the override checkbox
	 * 
	 * @param parent
	 */
	protected void createOverrideCheckBox(Composite parent) {
		final Button button = new Button(parent, SWT.CHECK);
		button.setText(Messages.SelectImagesToExportWizardPage_overrideImagesCheckboxText);
		// The help icon comes from the Sirius plugin image registry, using the path constant
		// shared with SelectLocalProjectToExportWizardPage.
		button.setImage(getHelpIcon());
		button.setToolTipText(Messages.SelectImagesToExportWizardPage_overrideImagesCheckboxToolTip);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				overrideExistingImages = button.getSelection();
			}
		});
		// Applies the current field value, which is false on a freshly built page, so the box
		// starts unchecked.
		button.setSelection(isOverrideExistingImages());
	}

	private Image getHelpIcon() {
		ImageDescriptor imageDescriptor = SiriusEditPlugin.Implementation.findImageDescriptor(SelectLocalProjectToExportWizardPage.ICONS_PREFERENCES_HELP);
		return SiriusEditPlugin.getPlugin().getImage(imageDescriptor);
	}

	private Image getInfoIcon() {
		ImageDescriptor imageDescriptor = SiriusEditPlugin.Implementation.findImageDescriptor(SelectLocalProjectToExportWizardPage.ICONS_INFORMATION);
		return SiriusEditPlugin.getPlugin().getImage(imageDescriptor);
	}

	public boolean isOverrideExistingImages() {
		return overrideExistingImages;
	}

	/**
	 * Return the names of all images (without extension) (return selected
	 * images and all images in selected folder).
	 * 
	 * @return
	 */
	public List<String> getAllImagesToExport() {
		// Throws NullPointerException if called before createControl, since the composite is
		// created there.
		return treeViewersComposite.getAllImagesToExport();
	}

	/**
	 * Displays an error message in the wizard page.
	 * 
	 * @param message
	 *            the message to display.
	 */
	public void displayError(final String message) {
		final WizardPage page = this;
		// Before the control exists the shell is null, so the message is dropped without error.
		if (getShell() != null && getShell().getDisplay() != null) {
			// syncExec blocks the calling thread until the UI thread has set the message, which
			// lets background export jobs report errors.
			getShell().getDisplay().syncExec(new Runnable() {

				public void run() {
					page.setErrorMessage(message);
				}
			});
		}
	}
}
