/*
 * Stand-in: a folder of the CDO client stand-in's view of the repository tree.
 */
package stubs.cdo;

import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.lock.CDOLockState;
import org.eclipse.emf.cdo.common.revision.CDORevision;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/** A folder of the repository, as a transaction sees it. */
final class RepositoryFolder extends MinimalEObjectImpl.Container implements CDOResourceFolder {

	/** The class of resources and folders: a small package of their own. */
	static final EClass RESOURCE_CLASS = EcoreFactory.eINSTANCE.createEClass();

	static final EClass FOLDER_CLASS = EcoreFactory.eINSTANCE.createEClass();

	static {
		EPackage nodes = EcoreFactory.eINSTANCE.createEPackage();
		nodes.setName("eresource"); //$NON-NLS-1$
		nodes.setNsURI("stubs:cdo/eresource"); //$NON-NLS-1$
		RESOURCE_CLASS.setName("CDOResource"); //$NON-NLS-1$
		FOLDER_CLASS.setName("CDOResourceFolder"); //$NON-NLS-1$
		nodes.getEClassifiers().add(RESOURCE_CLASS);
		nodes.getEClassifiers().add(FOLDER_CLASS);
	}

	private final TransactionImpl transaction;

	/** The path without the leading "/". */
	final String path;

	RepositoryFolder folder;

	final EList<CDOResourceNode> nodes = new BasicEList<>();

	/** Whether the folder was read from the repository. */
	boolean stored;

	RepositoryFolder(TransactionImpl transaction, String path) {
		this.transaction = transaction;
		this.path = path;
	}

	@Override
	public EClass eClass() {
		return FOLDER_CLASS;
	}

	@Override
	public EObject eContainer() {
		return folder;
	}

	@Override
	public EList<CDOResourceNode> getNodes() {
		return ECollections.unmodifiableEList(nodes);
	}

	@Override
	public CDOResourceFolder getFolder() {
		return folder;
	}

	@Override
	public String getName() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	@Override
	public String getPath() {
		return "/" + path; //$NON-NLS-1$
	}

	@Override
	public URI getURI() {
		return CDOURIUtil.createResourceURI(transaction, path);
	}

	/** Deletes the folder and everything below it at the next commit. */
	@Override
	public void delete(java.util.Map<?, ?> options) {
		transaction.delete(path, Long.MAX_VALUE);
	}

	@Override
	public CDOID cdoID() {
		return new ObjectID("/" + path); //$NON-NLS-1$
	}

	@Override
	public CDOView cdoView() {
		return transaction;
	}

	@Override
	public CDOState cdoState() {
		return stored ? CDOState.CLEAN : CDOState.NEW;
	}

	@Override
	public CDORevision cdoRevision() {
		return ObjectWrapper.WRITABLE;
	}

	@Override
	public CDOLockState cdoLockState() {
		return ObjectWrapper.UNLOCKED;
	}
}
