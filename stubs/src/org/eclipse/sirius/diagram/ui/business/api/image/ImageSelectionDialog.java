/* Stand-in for Sirius' ImageSelectionDialog (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.ui.business.api.image;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.sirius.diagram.ui.tools.internal.dialogs.ImageWorkspaceContentProvider;
import org.eclipse.sirius.diagram.ui.tools.internal.dialogs.ImageWorkspaceLabelProvider;
import org.eclipse.sirius.diagram.ui.tools.internal.dialogs.widgets.TreeImagesGalleryComposite;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Chooses an image: a tree of folders and a gallery of the images of the selected folder. By default it shows
 * the workspace.
 */
public class ImageSelectionDialog extends Dialog {

	/** The tree and the gallery, once the dialog area is created. */
	protected TreeImagesGalleryComposite treeGalleryComposite;

	private final boolean manageOnly;

	private String title;

	private Object root = ResourcesPlugin.getWorkspace().getRoot();

	private ITreeImagesContentProvider contentProvider = new ImageWorkspaceContentProvider();

	private ILabelProvider labelProvider = new ImageWorkspaceLabelProvider();

	private String imagePath;

	/**
	 * Creates the dialog.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param eObject
	 *            the element whose image is chosen, or null
	 * @param manageOnly
	 *            true when the dialog only shows the images, with a close button and no choice to make
	 * @param currentImagePath
	 *            the path of the current image, or null
	 */
	public ImageSelectionDialog(Shell parentShell, EObject eObject, boolean manageOnly, String currentImagePath) {
		super(parentShell);
		this.manageOnly = manageOnly;
		this.imagePath = currentImagePath;
	}

	/** Sets the title of the dialog. */
	public void setTitle(String title) {
		this.title = title;
	}

	/** Sets the element whose children are the top folders of the tree. */
	public void setRoot(Object root) {
		this.root = root;
	}

	/** Sets the label provider of the tree and the gallery. */
	public void setLabelProvider(ILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	/** Sets the content provider of the tree and the gallery. */
	public void setContentProvider(ITreeImagesContentProvider contentProvider) {
		this.contentProvider = contentProvider;
	}

	/** Returns the content provider of the tree and the gallery. */
	public ITreeImagesContentProvider getContentProvider() {
		return contentProvider;
	}

	/** Returns the path of the chosen image, once the dialog is closed with OK. */
	public String getImagePath() {
		return imagePath;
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

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		treeGalleryComposite = new TreeImagesGalleryComposite(area, root, contentProvider, labelProvider);
		treeGalleryComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		treeGalleryComposite.setSelectedImagePath(imagePath);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (manageOnly) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
		} else {
			super.createButtonsForButtonBar(parent);
		}
	}

	@Override
	protected void okPressed() {
		imagePath = treeGalleryComposite.getSelectedImagePath();
		super.okPressed();
	}
}
