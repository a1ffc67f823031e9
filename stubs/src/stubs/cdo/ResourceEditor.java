/*
 * Stand-in for CDO's editor (id org.eclipse.emf.cdo.ui.CDOEditor): it shows the path of the resource of
 * its input and one line for each root object of that resource, read from the input's view.
 */
package stubs.cdo;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.internal.ui.CDOEditorInputImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/** Shows a repository resource, opened on a {@link CDOEditorInputImpl}. */
public class ResourceEditor extends EditorPart {

	private Label label;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof CDOEditorInputImpl)) {
			throw new PartInitException("Not a repository resource: " + input); //$NON-NLS-1$
		}
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	@Override
	public void createPartControl(Composite parent) {
		label = new Label(parent, SWT.WRAP);
		label.setText(getText());
	}

	/** Returns what the editor shows: the resource path, then its root objects. */
	public String getText() {
		CDOEditorInputImpl input = (CDOEditorInputImpl) getEditorInput();
		StringBuilder text = new StringBuilder("Resource: ").append(input.getResourcePath()); //$NON-NLS-1$
		for (EObject root : input.getView().getResource(input.getResourcePath()).getContents()) {
			EStructuralFeature name = root.eClass().getEStructuralFeature("name"); //$NON-NLS-1$
			text.append('\n').append(root.eClass().getName()).append(' ').append(name == null ? "" : root.eGet(name)); //$NON-NLS-1$
		}
		return text.toString();
	}

	@Override
	public void setFocus() {
		label.getParent().setFocus();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
