/* Stand-in for Sirius' ViewQuery (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.ui.business.api.query;

import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;

/** Questions about a notation view. */
public class ViewQuery {

	private final View view;

	/** Creates the query. */
	public ViewQuery(View view) {
		this.view = view;
	}

	/** Tells whether the view is a note that links to a representation. */
	public boolean isRepresentationLink() {
		return view.getElement() instanceof DRepresentationDescriptor;
	}
}
