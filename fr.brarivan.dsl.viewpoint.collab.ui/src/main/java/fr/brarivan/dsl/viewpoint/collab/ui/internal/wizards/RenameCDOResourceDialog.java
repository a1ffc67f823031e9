/*
 * Dialog for renaming a CDO resource by editing its path without the file extension. The text
 * field starts with the decoded URI segments, minus the extension, which is shown in a separate
 * label. A modify listener enables OK only for a well-formed path that differs from the initial
 * one, and switches a success or error icon to match. On OK, the extension is added back and a new
 * hierarchical URI is built that keeps the scheme, authority, device and query. CDOResourceUtil
 * then performs the rename inside a progress dialog, and any failure is logged while the dialog
 * stays open.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards;

import fr.brarivan.dsl.viewpoint.collab.internal.util.CDOResourceUtil;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.sirius.common.tools.api.util.StringUtil;
import org.eclipse.sirius.viewpoint.provider.SiriusEditPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog which takes a {@link CDOResource} and displays a {@link Text} whose
 * value is the input {@link CDOResource}'s path. When the user validates the
 * dialog, the new path is applied to the {@link CDOResource}.
 * 
 */
public class RenameCDOResourceDialog extends Dialog {

	/** failure icon path */
	public static final String ICON_ERROR = "icons/full/others/error.gif"; //$NON-NLS-1$

	/** success icon path */
	public static final String ICON_SUCCESS = "icons/full/others/success.gif"; //$NON-NLS-1$

	/** text field holding the resource path */
	private Text resourcePathText;

	/** icon to display error or success */
	private Label labelImage;

	/**
	 * Its URI seeds the text field and gives okPressed the parts it keeps in the new URI.
	 */
	private CDOResource resourceToRename;

	/**
	 * Constructor.
	 * 
	 * @param resourceToRename
	 *            resource to rename
	 * @param parentShell
	 *            parent shell
	 */
	public RenameCDOResourceDialog(final CDOResource resourceToRename, final Shell parentShell) {
		super(parentShell);
		this.resourceToRename = resourceToRename;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.RenameCDOResourceDialog_title);
		newShell.setImage(null);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The two sections fill the two columns of the container: the icon first, then the fields.
		createImageSection(container);
		createFieldsSection(container);
		Dialog.applyDialogFont(composite);
		return composite;
	}

	/**
	 * Creates the section displaying an icon.
	 * 
	 * @param composite
	 *            parent composite
	 */
	private void createImageSection(final Composite composite) {
		Image image = composite.getDisplay().getSystemImage(SWT.ICON_INFORMATION);
		if (image != null) {
			labelImage = new Label(composite, SWT.NONE);
			labelImage.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
			labelImage.setImage(image);
		}
	}

	/**
	 * Section of fields.
	 * 
	 * @param parentComposite
	 *            parent composite
	 */
	private void createFieldsSection(final Composite parentComposite) {
		Composite fieldContainer = new Composite(parentComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		// The four columns hold the path label, the text field, the extension label and the status
		// icon; the instruction label above them spans all four.
		layout.numColumns = 4;
		fieldContainer.setLayout(layout);
		GridData layoutData = new GridData();
		fieldContainer.setLayoutData(layoutData);

		Label label = new Label(fieldContainer, SWT.WRAP | SWT.LEFT);
		GridData data = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 4, 1);
		// The hint is given in dialog units, so the instruction wraps at a width that scales with
		// the dialog font.
		data.widthHint = convertHorizontalDLUsToPixels(300);
		label.setLayoutData(data);

		label.setText(Messages.RenameCDOResourceDialog_instruction);

		label = new Label(fieldContainer, SWT.NONE);
		label.setText(Messages.RenameCDOResourceDialog_resourcePathLabel);

		resourcePathText = new Text(fieldContainer, SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		resourcePathText.setLayoutData(layoutData);

		URI uri = resourceToRename.getURI();
		StringBuilder sb = new StringBuilder();
		// The loop stops before the last segment, which is handled separately so its extension can
		// be removed.
		for (int i = 0; i < (uri.segmentCount() - 1); i++) {
			sb.append(URI.decode(uri.segment(i)));
			sb.append("/"); //$NON-NLS-1$
		}
		String fileName = URI.decode(uri.lastSegment());
		if (!StringUtil.isEmpty(uri.fileExtension())) {
			// We want a path without extension
			fileName = fileName.substring(0, fileName.length() - uri.fileExtension().length() - 1);
		}
		sb.append(fileName);
		// Final so the listener can compare each edit against the starting path.
		final String initialPath = sb.toString();
		// The text is set before the listener is added, so no modify event fires here while the OK
		// button does not exist yet.
		resourcePathText.setText(initialPath);
		resourcePathText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				Text text = (Text) e.widget;

				Button okButton = getButton(IDialogConstants.OK_ID);
				// An unchanged path counts as invalid, so OK stays disabled and the error icon
				// shows until the user actually changes the path.
				boolean valid = isPathValid(text.getText()) && !initialPath.equals(text.getText());
				okButton.setEnabled(valid);

				if (valid) {
					labelImage.setImage(SiriusEditPlugin.getPlugin().getImage(
							SiriusEditPlugin.Implementation.findImageDescriptor(ICON_SUCCESS)));
				} else {
					labelImage.setImage(SiriusEditPlugin.getPlugin().getImage(
							SiriusEditPlugin.Implementation.findImageDescriptor(ICON_ERROR)));
				}
			}
		});

		label = new Label(fieldContainer, SWT.NONE);
		// The extension is shown but cannot be edited; okPressed adds it back to the typed path.
		if (!StringUtil.isEmpty(uri.fileExtension())) {
			label.setText("." + uri.fileExtension()); //$NON-NLS-1$
		}

		// Reassigns labelImage, so the listener and okPressed update this fourth-column icon
		// rather than the information icon created by createImageSection.
		labelImage = new Label(fieldContainer, SWT.NONE);
		// Starts as the error image to match the disabled OK button, since the initial text equals
		// initialPath.
		Image image = SiriusEditPlugin.getPlugin().getImage(
				SiriusEditPlugin.Implementation.findImageDescriptor(ICON_ERROR));
		if (image != null) {
			labelImage.setImage(image);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);

		Button okButton = getButton(IDialogConstants.OK_ID);
		// OK starts disabled until a modify event accepts a changed path.
		okButton.setEnabled(false);
	}

	/**
	 * @param fullPath
	 *            the path entered by the user
	 * @return True if the path is valid, false otherwise.
	 */
	private boolean isPathValid(String fullPath) {
		// Requires one or more non-empty segments joined by single slashes: "a/b" matches, while
		// "", "/a", "a/" and "a//b" do not.
		String regex = "([^/]+/)*[^/]+"; //$NON-NLS-1$
		return fullPath.matches(regex);
	}

	@Override
	protected void okPressed() {
		URI currentUri = resourceToRename.getURI();
		String newURIString = resourcePathText.getText();
		if (!StringUtil.isEmpty(currentUri.fileExtension())) {
			newURIString = newURIString + "." + currentUri.fileExtension(); //$NON-NLS-1$
		}
		// A limit of 0 drops trailing empty strings, but a path that passed isPathValid has none,
		// so each element is a real segment.
		String[] segments = newURIString.split("/", 0); //$NON-NLS-1$
		// The fragment is passed as null, so any fragment on the current URI is not carried over.
		URI newURI = URI.createHierarchicalURI(currentUri.scheme(), currentUri.authority(), currentUri.device(),
				segments, currentUri.query(), null);
		// Re-parsing with ignoreEscaped set to true encodes characters that are not allowed in a
		// URI, such as the space in "my model", while leaving existing escape sequences untouched.
		final URI encodedURI = URI.createURI(newURI.toString(), true);

		try {
			// fork is true and cancelable is false: the rename runs off the UI thread, and the
			// progress dialog offers no cancel.
			new ProgressMonitorDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell()).run(true, false,
					new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException,
								InterruptedException {
							CDOResourceUtil cdoResourceUtil = new CDOResourceUtil(resourceToRename);
							cdoResourceUtil.performRename(encodedURI, monitor);
						}
					});
		} catch (InvocationTargetException e) {
			// Failures are logged, and the dialog stays open showing the error image.
			CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getLocalizedMessage(), e);
			labelImage.setImage(SiriusEditPlugin.getPlugin().getImage(SiriusEditPlugin.Implementation.findImageDescriptor(ICON_ERROR)));
			return;
		} catch (InterruptedException e) {
			// Handled like an invocation failure: the error is logged, the error icon is shown,
			// and the dialog stays open.
			CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getLocalizedMessage(), e);
			labelImage.setImage(SiriusEditPlugin.getPlugin().getImage(SiriusEditPlugin.Implementation.findImageDescriptor(ICON_ERROR)));
			return;
		}

		// Reached only after the rename returns without an exception; this closes the dialog with
		// the OK return code.
		super.okPressed();
	}
}
