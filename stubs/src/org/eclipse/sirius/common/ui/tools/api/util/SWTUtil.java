/* Stand-in for Sirius' SWTUtil (Sirius is not served by any registry). */
package org.eclipse.sirius.common.ui.tools.api.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PlatformUI;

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

	/** Creates a composite that fills its parent's width, laid out in a grid of the given columns. */
	public static Composite createCompositeHorizontalFill(Composite parent, int numColumns, boolean makeColumnsEqualWidth) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(numColumns, makeColumnsEqualWidth));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return composite;
	}

	/** The extension point of the save prompts' choices. */
	private static final String SAVE_DIALOG_EXTENSION_POINT = "org.eclipse.sirius.common.ui.saveDialogExtension"; //$NON-NLS-1$

	/**
	 * Asks the user whether to save the object's changes before it is closed. The first contribution
	 * to {@code org.eclipse.sirius.common.ui.saveDialogExtension} that prompts for the object gives the
	 * choices and does what the user chose; otherwise the choices are Yes and No.
	 * 
	 * @return {@link ISaveablePart2#YES} to save, {@link ISaveablePart2#NO} not to save,
	 *         {@link ISaveablePart2#CANCEL} to keep the object open
	 */
	public static int showSaveDialog(Object objectToSave, String label, boolean cancelable, boolean stillOpenElsewhere) {
		ISaveDialogExtension extension = null;
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(SAVE_DIALOG_EXTENSION_POINT)) {
			try {
				Object contribution = element.createExecutableExtension("class"); //$NON-NLS-1$
				if (contribution instanceof ISaveDialogExtension && ((ISaveDialogExtension) contribution).isSaveDialogFor(objectToSave)) {
					extension = (ISaveDialogExtension) contribution;
					break;
				}
			} catch (CoreException e) {
				Platform.getLog(SWTUtil.class).log(e.getStatus());
			}
		}
		Map<String, Integer> buttons = new LinkedHashMap<>();
		if (extension != null) {
			buttons.putAll(extension.getButtons(stillOpenElsewhere));
		} else {
			buttons.put(IDialogConstants.YES_LABEL, ISaveablePart2.YES);
			buttons.put(IDialogConstants.NO_LABEL, ISaveablePart2.NO);
		}
		if (cancelable) {
			buttons.put(IDialogConstants.CANCEL_LABEL, ISaveablePart2.CANCEL);
		}
		List<String> labels = new ArrayList<>(buttons.keySet());
		Display display = PlatformUI.getWorkbench().getDisplay();
		int[] pressed = { -1 };
		display.syncExec(() -> pressed[0] = new MessageDialog(display.getActiveShell(), "Save Resource", null, //$NON-NLS-1$
				MessageFormat.format("''{0}'' has been modified. Save changes?", label), //$NON-NLS-1$
				MessageDialog.QUESTION, labels.toArray(new String[0]), 0).open());
		if (pressed[0] < 0 || cancelable && pressed[0] == labels.size() - 1) {
			return ISaveablePart2.CANCEL;
		}
		int choice = buttons.get(labels.get(pressed[0]));
		return extension == null ? choice : extension.reactToValue(objectToSave, choice, stillOpenElsewhere);
	}
}
