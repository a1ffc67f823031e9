/* Stand-in for WindowBuilder's SWTResourceManager (not served by any registry). */
package org.eclipse.wb.swt;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/** Gives the SWT resources that widgets share. */
public final class SWTResourceManager {

	private SWTResourceManager() {
	}

	/**
	 * Returns a system color. System colors belong to the display: they must not be disposed.
	 * 
	 * @param systemColorID
	 *            one of the SWT.COLOR_* constants
	 * @return the color
	 */
	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}
}
