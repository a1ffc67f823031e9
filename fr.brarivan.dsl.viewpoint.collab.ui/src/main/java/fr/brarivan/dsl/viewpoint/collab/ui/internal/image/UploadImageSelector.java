/*
 * Lets the user pick image files from the workspace and stores each one in the CDO repository
 * through an UploadImageCommand run on the label style's editing domain. widgetSelected opens a
 * CollabWorkspaceResourceDialog limited to image extensions, which also offers an embed-or-link
 * choice. The dialog is kept in a field so that uploadImage can read that choice after the dialog
 * closes. The CDO transaction is looked up lazily from the label style and cached.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.sirius.business.api.query.FileQuery;
import org.eclipse.sirius.common.ui.tools.api.resource.WorkspaceResourceDialog;
import org.eclipse.sirius.common.ui.tools.api.util.EclipseUIUtil;
import org.eclipse.sirius.diagram.ui.business.internal.image.refresh.WorkspaceImageFigureRefresher;
import org.eclipse.sirius.diagram.ui.tools.api.editor.DDiagramEditor;
import org.eclipse.sirius.viewpoint.BasicLabelStyle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Upload and store an image to the repository resource.
 */
public class UploadImageSelector extends SelectionAdapter {

	/**
	 * Lowercased names of every GMF ImageFileFormat, passed to the dialog as its file extension
	 * filter.
	 */
	private static final List<String> IMAGE_FILE_EXTENSIONS = new ArrayList<String>();
	static {
		for (final ImageFileFormat imageFileFormat : ImageFileFormat.VALUES) {
			IMAGE_FILE_EXTENSIONS.add(imageFileFormat.getName().toLowerCase());
		}
	}

	private BasicLabelStyle basicLabelStyle;

	private CDOTransaction cdoTransaction;

	private ComboViewer comboViewer;

	/**
	 * Replaced on every widgetSelected call; uploadImage reads the embed choice from it, so
	 * uploadImage only works after a dialog has been created.
	 */
	private CollabWorkspaceResourceDialog workspaceResourceDialog;

	/**
	 * Constructor.
	 * 
	 * @param basicLabelStyle
	 *            the basic label style to use
	 * @param comboViewer
	 *            the combo viewer to use
	 */
	public UploadImageSelector(BasicLabelStyle basicLabelStyle, ComboViewer comboViewer) {
		this.basicLabelStyle = basicLabelStyle;
		this.comboViewer = comboViewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		workspaceResourceDialog = new CollabWorkspaceResourceDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.SINGLE,
				Messages.UploadImageSelector_imageSelectionDialogTitle, IMAGE_FILE_EXTENSIONS);
		workspaceResourceDialog.open();

		final List<IResource> selectedResources = workspaceResourceDialog.getSelectedResources();
		if (selectedResources != null && !selectedResources.isEmpty()) {
			for (final IResource resource : selectedResources) {
				// Only files are uploaded, and only when their local state is in sync with the
				// file system at depth zero; other selected resources are silently skipped.
				if (resource instanceof IFile && resource.isSynchronized(IResource.DEPTH_ZERO)) {
					final IFile file = (IFile) resource;
					uploadImage(file);
				}
			}
		}

		// Runs even when nothing was selected or uploaded.
		comboViewer.refresh();
	}

	/**
	 * CollabWorkspaceResourceDialog to allow to specify if you want to embed
	 * the image or link it.
	 * 
	 */
	private class CollabWorkspaceResourceDialog extends WorkspaceResourceDialog {

		/**
		 * Starts true to match the embed radio button, which is preselected.
		 */
		private boolean embedImage = true;

		CollabWorkspaceResourceDialog(Shell parent, int style, String dialogTitle, List<String> fileExtensions) {
			super(parent, style, dialogTitle, fileExtensions);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);

			createUploadTypeSection(composite);

			return composite;
		}

		private void createUploadTypeSection(Composite composite) {
			// Two equal-width columns, one for each radio button.
			final Composite uploadTypeComposite = WidgetFactory.composite(SWT.NONE).layout(new GridLayout(2, true)).create(composite);
			final Button embedImageButton = new Button(uploadTypeComposite, SWT.RADIO);
			embedImageButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 1, 1));
			embedImageButton.setText(Messages.CollabWorkspaceResourceDialog_embedImage);
			embedImageButton.setToolTipText(Messages.CollabWorkspaceResourceDialog_imageUploadTypeTooltip);
			embedImageButton.setSelection(true);
			embedImageButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// SWT fires this listener when the radio is deselected as well as selected, so
					// choosing the link button flips embedImage to false without a listener of its
					// own.
					final Button button = (Button) e.getSource();
					embedImage = button.getSelection();
				}
			});
			final Button linkToImageButton = new Button(uploadTypeComposite, SWT.RADIO);
			linkToImageButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 1, 1));
			linkToImageButton.setText(Messages.CollabWorkspaceResourceDialog_linkWithImage);
			linkToImageButton.setToolTipText(Messages.CollabWorkspaceResourceDialog_imageUploadTypeTooltip);
			linkToImageButton.setSelection(false);
		}

		public boolean isEmbedImage() {
			return embedImage;
		}
	}

	private void uploadImage(IFile workspaceImageFile) {
		// With no editing domain the method does nothing: no upload and no diagram refresh.
		final TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(basicLabelStyle);
		if (domain != null) {
			String remoteProjectName = null;
			// When linking instead of embedding, the remote project name stays null and that null
			// is passed to the command.
			if (workspaceResourceDialog.isEmbedImage()) {
				// Uses the first CDOResource in the transaction's resource set whose extension
				// FileQuery accepts as a session resource file; if none matches, the name is null.
				remoteProjectName = getCDOTransaction().getResourceSet().getResources().stream().filter(res -> {
					if (res instanceof CDOResource
							&& new FileQuery(res.getURI().fileExtension()).isSessionResourceFile()) {
						return true;
					}
					return false;
				}).findFirst().map(res -> {
					String resourceUri = res.getURI().toString();
					resourceUri = resourceUri.replaceFirst("cdo://.*?/", "");
					return resourceUri.split("/")[0];
				}).orElse(null);
			}
			final Command addImageCmd = new UploadImageCommand(domain, getCDOTransaction(), workspaceImageFile,
					remoteProjectName);
			domain.getCommandStack().execute(addImageCmd);

			// Redraws the image figures of the active Sirius diagram so that the new image shows
			// at once; other editor types are left alone.
			final IEditorPart activeEditor = EclipseUIUtil.getActiveEditor();
			if (activeEditor instanceof DDiagramEditor) {
				final DiagramEditor diagramEditor = (DiagramEditor) activeEditor;
				final DiagramEditPart diagramEditPart = diagramEditor.getDiagramEditPart();
				WorkspaceImageFigureRefresher.refreshAllEditPart(diagramEditPart);
			}
		}
	}

	/**
	 * If the label style is not a CDO object, or its view is not a CDOTransaction, this returns
	 * null and nothing is cached, so the lookup is retried on the next call.
	 */
	private CDOTransaction getCDOTransaction() {
		if (cdoTransaction == null) {
			final CDOObject cdoObject = CDOUtil.getCDOObject(basicLabelStyle);
			if (cdoObject != null) {
				final CDOView cdoView = cdoObject.cdoView();
				if (cdoView instanceof CDOTransaction) {
					cdoTransaction = (CDOTransaction) cdoView;
				}
			}
		}
		return cdoTransaction;
	}

}
