package fr.brarivan.dsl.viewpoint.collab.ui.api.actions;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchMessages;

/**
 * Copies the selected elements to the clipboard as text, one {@link #objectToString(Object)} after
 * the other.
 */
public abstract class CopyToClipboardAction extends Action {

	/**
	 * Null until setSelection is called. run then copies nothing, as it also does for any
	 * selection that is not structured.
	 */
	private ISelection selection;

	/**
	 * Creates the action, labelled as the workbench's Copy.
	 */
	public CopyToClipboardAction() {
		super(WorkbenchMessages.Workbench_copy);
		setActionDefinitionId(IWorkbenchCommandConstants.EDIT_COPY);
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
	}

	/**
	 * Sets the elements to copy.
	 * 
	 * @param selection
	 *            the selection
	 */
	public void setSelection(ISelection selection) {
		this.selection = selection;
	}

	/**
	 * Returns the text of one selected element.
	 * 
	 * @param o
	 *            the element
	 * @return its text
	 */
	public abstract String objectToString(Object o);

	@Override
	public void run() {
		if (selection instanceof IStructuredSelection) {
			StringBuilder text = new StringBuilder();
			for (Iterator<?> elements = ((IStructuredSelection) selection).iterator(); elements.hasNext();) {
				// Element texts are joined with no separator, so objectToString must add any
				// delimiter itself: "a" then "b" give "ab".
				text.append(objectToString(elements.next()));
			}
			// The clipboard refuses empty text.
			if (text.length() > 0) {
				Clipboard clipboard = new Clipboard(Display.getCurrent());
				try {
					clipboard.setContents(new Object[] { text.toString() }, new Transfer[] { TextTransfer.getInstance() });
				} finally {
					// The clipboard holds a native resource, so it is released even when
					// setContents throws.
					clipboard.dispose();
				}
			}
		}
	}
}
