/* Stand-in for Sirius' RefreshLabelImageJob (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.api.views;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.progress.UIJob;

/** Refreshes the labels and images of elements of a viewer; of all its elements when none is given. */
public class RefreshLabelImageJob extends UIJob {

	private final StructuredViewer viewer;

	private final Collection<?> elements;

	/** Creates the job. */
	public RefreshLabelImageJob(StructuredViewer viewer, Collection<?> elements) {
		super("Refresh labels"); //$NON-NLS-1$
		this.viewer = viewer;
		this.elements = elements;
	}

	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		if (!viewer.getControl().isDisposed()) {
			if (elements.isEmpty()) {
				viewer.refresh(true);
			} else {
				viewer.update(elements.toArray(), null);
			}
		}
		return Status.OK_STATUS;
	}
}
