package fr.brarivan.dsl.viewpoint.collab.api.savingpolicy;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.internal.representation.refresh.SilentRefreshRepresentationsCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.sirius.business.api.session.SavingPolicy;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.eclipse.sirius.viewpoint.DRepresentation;

/**
 * The saving policy of the collaborative sessions: saving the repository resources commits the
 * transaction, after the representations of the open editors have been refreshed, so that they are
 * committed up to date. With {@link CDOSiriusPreferenceKeys#PREF_RELEASE_EXPLICIT_LOCK_ON_COMMIT} on, a
 * commit that goes through releases the explicit locks held through the transaction.
 */
public class CollaborativeSavingPolicy implements SavingPolicy {

	private final TransactionalEditingDomain domain;

	private final Supplier<CDOTransaction> transactionSupplier;

	/**
	 * Each representation is kept once and refreshed in the order it was added. Access is guarded
	 * by this.
	 */
	private final Set<DRepresentation> representationsToRefreshBeforeCommit = new LinkedHashSet<>();

	/**
	 * Creates the policy of a session's transaction.
	 * 
	 * @param domain
	 *            the editing domain of the session
	 * @param transactionSupplier
	 *            gives the transaction to commit
	 */
	public CollaborativeSavingPolicy(TransactionalEditingDomain domain, Supplier<CDOTransaction> transactionSupplier) {
		this.domain = domain;
		this.transactionSupplier = transactionSupplier;
	}

	/**
	 * Adds a representation to refresh before each commit.
	 * 
	 * @param representation
	 *            the representation, ignored when null
	 */
	public synchronized void addRepresentationToRefreshBeforeCommit(DRepresentation representation) {
		if (representation != null) {
			representationsToRefreshBeforeCommit.add(representation);
		}
	}

	/**
	 * Removes a representation from those to refresh before each commit.
	 * 
	 * @param representation
	 *            the representation
	 */
	public synchronized void removeRepresentationToRefreshBeforeCommit(DRepresentation representation) {
		representationsToRefreshBeforeCommit.remove(representation);
	}

	/**
	 * Refreshes the listed representations, then commits the transaction when it has changes; otherwise
	 * drops the description given for the commit.
	 * 
	 * @return the repository resources among those given, when the transaction was committed
	 * @throws LockedInstanceException
	 *             when the commit is refused because another user has locked changed objects
	 */
	@Override
	public Collection<Resource> save(Iterable<Resource> resourcesToSave, Map<?, ?> options, IProgressMonitor monitor) {
		List<Resource> saved = new ArrayList<>();
		// The transaction is fetched once, so the whole save works on a single transaction.
		CDOTransaction transaction = transactionSupplier.get();
		DRepresentation[] representations;
		// The set is copied under the lock, so adds and removes during the refresh do not touch
		// the copy. Proxies and representations in no resource are left out.
		synchronized (this) {
			representations = representationsToRefreshBeforeCommit.stream().filter(r -> !r.eIsProxy() && r.eResource() != null)
					.toArray(DRepresentation[]::new);
		}
		// The refresh runs only when there are changes, so a save with nothing to commit stays
		// clean.
		if (representations.length > 0 && transaction.isDirty()) {
			// Running through the command stack makes the refresh changes inside a write
			// transaction of the domain. They are then committed with the rest.
			domain.getCommandStack().execute(new SilentRefreshRepresentationsCommand(domain, monitor, representations));
		}
		if (transaction.isDirty()) {
			try {
				transaction.commit(monitor);
				// Locks are released only after a commit that went through; a failed commit keeps
				// them.
				if (CDOSiriusActivator.getDefault().getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_RELEASE_EXPLICIT_LOCK_ON_COMMIT)) {
					transaction.unlockObjects();
				}
				// Only CDOResource instances are reported as saved; the other resources given are
				// not.
				resourcesToSave.forEach(resource -> {
					if (resource instanceof CDOResource) {
						saved.add(resource);
					}
				});
			} catch (CommitException e) {
				// Changes of objects that another user has locked are refused: say which.
				EObject[] lockedByOthers = transaction.getDirtyObjects().values().stream()
						.filter(CDOLockManager.INSTANCE::isLockedByOthers).toArray(EObject[]::new);
				// When no other owner is found, the failure is only logged and the save returns an
				// empty list.
				if (lockedByOthers.length > 0) {
					throw new LockedInstanceException(lockedByOthers);
				}
				CDOSiriusActivator.getDefault().log(IStatus.ERROR, e.getMessage(), e);
			}
		} else {
			// Nothing to commit: the description given for this save goes with it.
			transaction.setCommitComment(null);
		}
		// The list is empty when nothing was committed or the commit failed.
		return saved;
	}
}
