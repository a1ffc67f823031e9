/*
 * Stand-in: the editor of a representation in the Sirius stand-in. It draws no diagram; it shows what
 * the code reads from it: the representation, its session and its state.
 */
package stubs.sirius;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.sirius.business.api.dialect.DialectManager;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionListener;
import org.eclipse.sirius.business.api.session.SessionStatus;
import org.eclipse.sirius.business.internal.session.danalysis.DAnalysisSessionImpl;
import org.eclipse.sirius.common.ui.tools.api.util.SWTUtil;
import org.eclipse.sirius.diagram.ui.business.api.image.ImageSelector.SelectionMode;
import org.eclipse.sirius.diagram.ui.business.api.image.ImageSelectorService;
import org.eclipse.sirius.ecore.extender.business.api.permission.IAuthorityListener;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.LockStatus;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.eclipse.sirius.ui.business.api.action.RefreshActionListenerRegistry;
import org.eclipse.sirius.ui.business.api.dialect.DialectEditor;
import org.eclipse.sirius.ui.business.api.dialect.DialectEditorDialogFactory;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.sirius.ui.business.api.session.SessionEditorInput;
import org.eclipse.sirius.ui.business.api.session.SessionUIManager;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.part.EditorPart;

/**
 * Shows a representation of a session, opened on a {@link SessionEditorInput}; follows the locks that
 * its session's permission authority tells of.
 */
public class RepresentationEditor extends EditorPart implements DialectEditor, IReusableEditor, SessionListener, ISaveablesSource, ISaveablePart2, IAuthorityListener {

	/** The title of the dialog telling that the editor closes. */
	public static final String CLOSING_DIALOG_TITLE = "Representation removed"; //$NON-NLS-1$

	private DRepresentation representation;

	private String state = "editable"; //$NON-NLS-1$

	private Label label;

	/** The path of the image chosen for the representation's style, or null. */
	private String imagePath;

	/** The permission authority of the session's model, whose lock changes the editor follows. */
	private IPermissionAuthority authority;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof SessionEditorInput)) {
			throw new PartInitException("Not a representation: " + input); //$NON-NLS-1$
		}
		setSite(site);
		setInput(input);
	}

	@Override
	public void setInput(IEditorInput input) {
		super.setInput(input);
		SessionEditorInput sessionInput = (SessionEditorInput) input;
		EObject object = sessionInput.getSession().getTransactionalEditingDomain().getResourceSet().getEObject(sessionInput.getURI(), true);
		if (object instanceof DRepresentation) {
			representation = (DRepresentation) object;
		}
		setPartName(input.getName());
		update();
	}

	/** Returns the representation; after another user's commit reloaded it, the reloaded one. */
	@Override
	public DRepresentation getRepresentation() {
		if (representation != null && representation.eIsProxy()) {
			Session session = getSession();
			if (session != null) {
				representation = (DRepresentation) EcoreUtil.resolve(representation, session.getTransactionalEditingDomain().getResourceSet());
			}
		}
		return representation;
	}

	private Session getSession() {
		return getEditorInput() instanceof SessionEditorInput ? ((SessionEditorInput) getEditorInput()).getSession() : null;
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		label = new Label(parent, SWT.WRAP);
		Button refresh = new Button(parent, SWT.PUSH);
		refresh.setText("Refresh"); //$NON-NLS-1$
		refresh.addListener(SWT.Selection, event -> refresh());
		Button image = new Button(parent, SWT.PUSH);
		image.setText("Image..."); //$NON-NLS-1$
		image.addListener(SWT.Selection, event -> selectImage());
		Session session = getSession();
		IEditingSession uiSession = SessionUIManager.INSTANCE.getOrCreateUISession(session);
		uiSession.attachEditor(this);
		if (session instanceof DAnalysisSessionImpl) {
			((DAnalysisSessionImpl) session).addListener(this);
		}
		authority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(session.getTransactionalEditingDomain().getResourceSet());
		authority.addAuthorityListener(this);
		followLocks();
		update();
	}

	/**
	 * Shows the representation locked by another user while another user holds its descriptor or
	 * itself, and editable again once released.
	 */
	private void followLocks() {
		DRepresentation current = getRepresentation();
		if (authority.getLockStatus(current) == LockStatus.LOCKED_BY_OTHER
				|| authority.getLockStatus(getDescriptor(current)) == LockStatus.LOCKED_BY_OTHER) {
			notify(REPRESENTATION_EDITION_PERMISSION_DENIED);
		} else if ("locked by another user".equals(state)) { //$NON-NLS-1$
			notify(REPRESENTATION_EDITION_PERMISSION_GRANTED);
		}
	}

	/** Returns the descriptor of the representation in the session's analyses, or null. */
	private DRepresentationDescriptor getDescriptor(DRepresentation current) {
		return current == null || !(getSession() instanceof DAnalysisSessionImpl) ? null
				: ((DAnalysisSessionImpl) getSession()).getRepresentationDescriptors().stream()
						.filter(descriptor -> descriptor.getRepresentation() == current).findFirst().orElse(null);
	}

	@Override
	public void notifyIsLocked(EObject instance) {
		followLocks();
	}

	@Override
	public void notifyIsReleased(EObject instance) {
		followLocks();
	}

	@Override
	public void notifyIsLocked(Collection<EObject> instances) {
		followLocks();
	}

	/** The release of its own representation, which a frozen editor holds, makes it editable again. */
	@Override
	public void notifyIsReleased(Collection<EObject> instances) {
		if ("frozen".equals(state) && instances.contains(getRepresentation())) { //$NON-NLS-1$
			notify(REPRESENTATION_EDITION_PERMISSION_GRANTED);
		}
		followLocks();
	}

	/** Runs the refresh action on the representation. */
	private void refresh() {
		DRepresentation current = getRepresentation();
		RefreshActionListenerRegistry.INSTANCE.notifyRepresentationIsAboutToBeRefreshed(current);
		DialectManager.INSTANCE.refresh(current, new NullProgressMonitor());
		update();
	}

	/** Returns what the editor shows. */
	public String getText() {
		DRepresentation current = getRepresentation();
		return "Representation: " + (current == null ? "none" : current.getName()) //$NON-NLS-1$ //$NON-NLS-2$
				+ "\nSession: " + (getSession() == null ? "none" : getSession().getID()) //$NON-NLS-1$ //$NON-NLS-2$
				+ "\nImage: " + (imagePath == null ? "none" : imagePath) //$NON-NLS-1$ //$NON-NLS-2$
				+ "\nState: " + state; //$NON-NLS-1$
	}

	private void update() {
		if (getRepresentation() != null) {
			setPartName(getRepresentation().getName());
		}
		if (label != null && !label.isDisposed()) {
			label.setText(getText());
			label.getParent().layout();
		}
	}

	/** Records the state the session tells: frozen, locked by another user or editable; each change it tells may change the dirty state. */
	@Override
	public void notify(int changeKind) {
		if (changeKind == REPRESENTATION_FROZEN) {
			state = "frozen"; //$NON-NLS-1$
		} else if (changeKind == REPRESENTATION_EDITION_PERMISSION_DENIED) {
			state = "locked by another user"; //$NON-NLS-1$
		} else if (changeKind == REPRESENTATION_EDITION_PERMISSION_GRANTED) {
			state = "editable"; //$NON-NLS-1$
		}
		if (label != null && !label.isDisposed()) {
			label.getDisplay().asyncExec(() -> {
				update();
				firePropertyChange(IEditorPart.PROP_DIRTY);
			});
		}
	}

	@Override
	public DialectEditorDialogFactory getDialogFactory() {
		return shell -> MessageDialog.openInformation(shell, CLOSING_DIALOG_TITLE,
				"The representation or its semantic element was removed by another user: the editor closes."); //$NON-NLS-1$
	}

	@Override
	public void dispose() {
		if (authority != null) {
			authority.removeAuthorityListener(this);
		}
		Session session = getSession();
		if (session instanceof DAnalysisSessionImpl) {
			((DAnalysisSessionImpl) session).removeListener(this);
		}
		IEditingSession uiSession = session == null ? null : SessionUIManager.INSTANCE.getUISession(session);
		if (uiSession != null) {
			uiSession.detachEditor(this);
		}
		super.dispose();
	}

	@Override
	public void setFocus() {
		if (label != null) {
			label.getParent().setFocus();
		}
	}

	/** Saves through the saveables of the session's UI session, as a save of the workbench does. */
	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			for (Saveable saveable : getSaveables()) {
				saveable.doSave(monitor);
			}
		} catch (CoreException e) {
			Platform.getLog(getClass()).log(e.getStatus());
		}
	}

	@Override
	public void doSaveAs() {
	}

	/** Dirty while its session is. */
	@Override
	public boolean isDirty() {
		return getSession() != null && getSession().getStatus() == SessionStatus.DIRTY;
	}

	/** The saveables of the session's UI session: saving the editor saves the session through them. */
	@Override
	public Saveable[] getSaveables() {
		IEditingSession uiSession = getSession() == null ? null : SessionUIManager.INSTANCE.getUISession(getSession());
		return uiSession instanceof ISaveablesSource ? ((ISaveablesSource) uiSession).getSaveables() : new Saveable[0];
	}

	@Override
	public Saveable[] getActiveSaveables() {
		return getSaveables();
	}

	/** Closing the editor of a dirty session asks through the save prompt of the session. */
	@Override
	public int promptToSaveOnClose() {
		return SWTUtil.showSaveDialog(getSession(), getPartName(), true, false);
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/** Chooses the image of the representation's style with the contributed image selector. */
	private void selectImage() {
		List<String> images = ImageSelectorService.INSTANCE.selectImages(getRepresentation(), SelectionMode.MONO_SELECTION, imagePath);
		if (!images.isEmpty()) {
			imagePath = images.get(0);
			update();
		}
	}
}
