/* Stand-in for Sirius' WorkspaceResourceDialog (Sirius is not served by any registry). */
package org.eclipse.sirius.common.ui.tools.api.resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/** Picks resources in the workspace tree, which shows only the files with the given extensions. */
public class WorkspaceResourceDialog extends ElementTreeSelectionDialog {

	/**
	 * Creates the dialog.
	 * 
	 * @param parent
	 *            the parent shell
	 * @param style
	 *            {@link SWT#SINGLE} or {@link SWT#MULTI}
	 * @param title
	 *            the title of the dialog
	 * @param fileExtensions
	 *            the extensions of the files shown, in lower case
	 */
	public WorkspaceResourceDialog(Shell parent, int style, String title, List<String> fileExtensions) {
		super(parent, new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		setTitle(title);
		setAllowMultiple((style & SWT.MULTI) != 0);
		setInput(ResourcesPlugin.getWorkspace().getRoot());
		addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				String extension = element instanceof IFile ? ((IFile) element).getFileExtension() : null;
				return !(element instanceof IFile)
						|| extension != null && fileExtensions.contains(extension.toLowerCase(Locale.ROOT));
			}
		});
	}

	/** Returns the resources chosen when the dialog was closed with OK; empty otherwise. */
	public List<IResource> getSelectedResources() {
		List<IResource> resources = new ArrayList<>();
		if (getReturnCode() == OK && getResult() != null) {
			for (Object element : getResult()) {
				if (element instanceof IResource) {
					resources.add((IResource) element);
				}
			}
		}
		return resources;
	}
}
