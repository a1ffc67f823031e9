/* Stand-in for Sirius' ISaveDialogExtension (Sirius is not served by any registry). */
package org.eclipse.sirius.common.ui.tools.api.util;

import java.util.Map;

/**
 * A contribution to the {@code org.eclipse.sirius.common.ui.saveDialogExtension} extension point: it
 * replaces the choices of the prompt shown when an object with unsaved changes is closed.
 */
public interface ISaveDialogExtension {

	/** Tells whether this extension prompts for the object. */
	boolean isSaveDialogFor(Object objectToSave);

	/** Returns the button labels, in order, with the value each gives. */
	Map<String, Integer> getButtons(boolean stillOpenElsewhere);

	/**
	 * Does what the user chose; returns {@code ISaveablePart2.YES} (save), {@code NO} (don't save) or
	 * {@code CANCEL}.
	 */
	int reactToValue(Object objectToSave, int userChoice, boolean stillOpenElsewhere);
}
