/* Stand-in for EMF's ResourceDialog (EMF common.ui is not served as a bundle here). */
package org.eclipse.emf.common.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ResourceSelectionDialog;

/**
 * Asks for resource URIs: typed in a text field, separated by spaces, or picked in the workspace.
 */
public class ResourceDialog extends Dialog {

	private final String title;

	private Text uriField;

	private final List<URI> uris = new ArrayList<>();

	/**
	 * Creates the dialog.
	 * 
	 * @param parent
	 *            the parent shell
	 * @param title
	 *            the title
	 * @param style
	 *            SWT.OPEN or SWT.SAVE, and SWT.MULTI
	 */
	public ResourceDialog(Shell parent, String title, int style) {
		// The style is ignored in this stub; EMF's ResourceDialog uses it to choose between open
		// and save and between one and many URIs.
		super(parent);
		this.title = title;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText("Resource URIs:"); //$NON-NLS-1$
		Button browse = new Button(area, SWT.PUSH);
		browse.setText("Browse Workspace..."); //$NON-NLS-1$
		uriField = new Text(area, SWT.BORDER);
		uriField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		browse.addListener(SWT.Selection, event -> {
			ResourceSelectionDialog dialog = new ResourceSelectionDialog(getShell(),
					ResourcesPlugin.getWorkspace().getRoot(), title);
			if (dialog.open() == Window.OK) {
				StringBuilder text = new StringBuilder(uriField.getText().trim());
				for (Object selected : dialog.getResult()) {
					if (selected instanceof IResource && ((IResource) selected).getType() == IResource.FILE) {
						text.append(text.length() == 0 ? "" : " ").append( //$NON-NLS-1$ //$NON-NLS-2$
								URI.createPlatformResourceURI(((IResource) selected).getFullPath().toString(), true));
					}
				}
				uriField.setText(text.toString());
			}
		});
		return area;
	}

	@Override
	protected void okPressed() {
		uris.clear();
		for (String uri : uriField.getText().trim().split("\\s+")) { //$NON-NLS-1$
			if (!uri.isEmpty()) {
				uris.add(URI.createURI(uri));
			}
		}
		super.okPressed();
	}

	/**
	 * Returns the URIs given when OK was pressed.
	 * 
	 * @return the URIs
	 */
	public List<URI> getURIs() {
		return uris;
	}
}
