package fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IReusableEditor;

/**
 * A runnable class that reset the editor input of an {@link IReusableEditor} with the specified
 * {@link IEditorInput}. This class allows the editor input reset operation on the SWT Thread:
 * {@link IReusableEditor#setInput(IEditorInput)} operation can't be executed on a non SWT thread.
 * 
 */
public class ReusableEditorInputResetter implements Runnable {
	/** The editor to reset its input. */
	private IReusableEditor reusableEditor;

	/** The new editor input. */
	private IEditorInput newEditorInput;

	/**
	 * Constructor.
	 * 
	 * @param reusableEditor
	 *            the editor to reset its input.
	 * @param newEditorInput
	 *            the new editor input.
	 */
	public ReusableEditorInputResetter(IReusableEditor reusableEditor, IEditorInput newEditorInput) {
		// Both are kept as given; the input is applied only when run() executes.
		this.reusableEditor = reusableEditor;
		// Nothing is checked here, so a null editor only fails with a NullPointerException when
		// run() executes on the UI thread.
		this.newEditorInput = newEditorInput;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Runnable#run()
	 */
	@Override
	public void run() {
		// setInput must run on the SWT UI thread, so callers hand this runnable to the display
		// instead of calling it from a job thread.
		this.reusableEditor.setInput(this.newEditorInput);
	}

}
