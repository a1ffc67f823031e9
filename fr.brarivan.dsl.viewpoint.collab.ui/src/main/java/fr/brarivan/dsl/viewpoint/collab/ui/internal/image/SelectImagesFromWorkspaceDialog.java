package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for selecting images in the workspace.
 */
public class SelectImagesFromWorkspaceDialog extends Dialog {

	private SelectImagesInWorkspaceComposite treeViewersComposite;

	/**
	 * @param parentShell
	 *            the parent shell
	 */
	public SelectImagesFromWorkspaceDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite mainContainer = (Composite) super.createDialogArea(parent);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Fixed size hints in pixels set the starting size of the tree area; the dialog can still
		// be resized.
		gridData.widthHint = 600;
		gridData.heightHint = 250;
		mainContainer.setLayoutData(gridData);

		// Two columns, not equal width, for the contents of SelectImagesInWorkspaceComposite.
		GridLayout layout = new GridLayout(2, false);
		mainContainer.setLayout(layout);

		// Export images treeViewer
		treeViewersComposite = new SelectImagesInWorkspaceComposite(mainContainer, SWT.NONE);

		// The composite mainContainer is returned
		return mainContainer;
	}

	/**
	 * return an image list
	 * 
	 * @return a list of all image that must be exported
	 */
	public List<String> getAllImagesToExport() {
		// Must only be called after createDialogArea has run; before that the composite is null.
		return treeViewersComposite.getAllImagesToExport();
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.SelectImagesFromWorkspaceDialog_title);
	}

}
