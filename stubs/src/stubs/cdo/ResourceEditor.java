/*
 * Stand-in for CDO's editor (id org.eclipse.emf.cdo.ui.CDOEditor) and for EMF's Ecore editor (id
 * org.eclipse.emf.ecore.presentation.EcoreEditorID, the default editor of *.ecore): it shows the path of
 * the resource of its input and one line for each root object of that resource.
 */
package stubs.cdo;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.internal.ui.CDOEditorInputImpl;
import org.eclipse.emf.cdo.net4j.CDONet4jSessionConfiguration;
import org.eclipse.emf.cdo.net4j.CDONet4jUtil;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.util.CDOURIData;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.net4j.tcp.TCPUtil;
import org.eclipse.net4j.util.security.PasswordCredentialsProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Shows a repository resource, opened on a {@link CDOEditorInputImpl} or on a {@link URIEditorInput}
 * of a connection URI ("scheme://user:password@host:port/repository/path"), through a session of its
 * own closed with the editor; or a model file of the workspace.
 */
public class ResourceEditor extends EditorPart {

	private Label label;

	/** The session opened for a connection URI, or null. */
	private CDOSession session;

	private String path;

	private Resource resource;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		if (input instanceof CDOEditorInputImpl) {
			path = ((CDOEditorInputImpl) input).getResourcePath();
			return;
		}
		URI uri = input instanceof IFileEditorInput
				? URI.createPlatformResourceURI(((IFileEditorInput) input).getFile().getFullPath().toString(), true)
				: input instanceof URIEditorInput ? ((URIEditorInput) input).getURI() : null;
		if (uri == null) {
			throw new PartInitException("Not a model: " + input); //$NON-NLS-1$
		}
		try {
			if (uri.hasAuthority() && !uri.isPlatform()) {
				CDOURIData data = new CDOURIData(uri);
				path = CDOURIUtil.extractResourcePath(uri);
				CDONet4jSessionConfiguration configuration = CDONet4jUtil.createNet4jSessionConfiguration();
				configuration.setConnector(TCPUtil.getConnector(data.getAuthority()));
				configuration.setRepositoryName(data.getRepositoryName());
				if (data.getUserName() != null) {
					configuration.setCredentialsProvider(new PasswordCredentialsProvider(data.getUserName(),
							data.getPassWord() == null ? "" : data.getPassWord())); //$NON-NLS-1$
				}
				session = configuration.openNet4jSession();
				resource = session.openTransaction().getResource(path);
			} else {
				path = uri.toPlatformString(true);
				resource = new ResourceSetImpl().getResource(uri, true);
			}
		} catch (RuntimeException e) {
			throw new PartInitException("Cannot open " + input.getName() + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		label = new Label(parent, SWT.WRAP);
		label.setText(getText());
	}

	/** Returns what the editor shows: the resource path, then its root objects. */
	public String getText() {
		Resource shown = resource != null ? resource
				: ((CDOEditorInputImpl) getEditorInput()).getView().getResource(path);
		StringBuilder text = new StringBuilder("Resource: ").append(path); //$NON-NLS-1$
		for (EObject root : shown.getContents()) {
			EStructuralFeature name = root.eClass().getEStructuralFeature("name"); //$NON-NLS-1$
			text.append('\n').append(root.eClass().getName()).append(' ').append(name == null ? "" : root.eGet(name)); //$NON-NLS-1$
		}
		return text.toString();
	}

	@Override
	public void dispose() {
		if (session != null) {
			session.close();
		}
		super.dispose();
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
