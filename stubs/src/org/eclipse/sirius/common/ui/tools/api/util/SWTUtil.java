/* Stand-in for Sirius' SWTUtil (Sirius is not served by any registry). */
package org.eclipse.sirius.common.ui.tools.api.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/** SWT helpers. */
public final class SWTUtil {

	private SWTUtil() {
	}

	/** Creates a composite that fills its parent, laid out in a grid of the given columns. */
	public static Composite createCompositeBothFill(Composite parent, int numColumns, boolean makeColumnsEqualWidth) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(numColumns, makeColumnsEqualWidth));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		return composite;
	}
}
