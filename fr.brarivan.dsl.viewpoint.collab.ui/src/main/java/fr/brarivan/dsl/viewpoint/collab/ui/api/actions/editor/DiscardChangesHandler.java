/*
 * Discards the user's pending changes in a collaborative session, then refreshes open editors.
 * saveRemoteChanges runs a rollback on the session's transaction through the editing domain's
 * command stack and releases that transaction's implicit locks. It then reports each CDO resource
 * of the transaction's resource set to the resource-set sync. Editor refresh runs even when the
 * repository connection fails.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.actions.editor;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.commands.RollbackCommand;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh.ReusableEditorInputResetter;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.sirius.common.tools.api.resource.ResourceSetSync;
import org.eclipse.sirius.common.tools.api.resource.ResourceSyncClient;
import org.eclipse.sirius.common.ui.tools.api.util.EclipseUIUtil;
import org.eclipse.sirius.ui.business.api.session.SessionEditorInput;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Collaborative session action that discard all the changes done in the current session.
 */
public class DiscardChangesHandler extends AbstractSaveRemoteChangesActionHandler {

	/**
	 * Returns true whatever the preferences hold.
	 */
	@Override
	public boolean checkPreferences() {
		return true;
	}

	@Override
	protected void saveRemoteChanges(CollaborativeSession session) {
		// Make a rollback so that we throw the changes done by the user
		try {
			CDOTransaction transaction = CDORepositoryManagerRegistry.getRepositoryManager(session)
					.getOrCreateTransaction(session);
			// The rollback is executed as a command on the session's editing domain rather than
			// called on the transaction directly.
			session.getTransactionalEditingDomain().getCommandStack()
					.execute(new RollbackCommand(session.getTransactionalEditingDomain(), transaction));

			// Release all the pending locks for this session
			CDOLockManager.INSTANCE.releaseAllImplicitLocksAcquiredByTransaction(transaction);

			Collection<ResourceSyncClient.ResourceStatusChange> changes = new ArrayList<ResourceSyncClient.ResourceStatusChange>();
			// Non-CDO resources of the resource set are filtered out, so their sync status is left
			// untouched.
			transaction.getResourceSet().getResources().stream().filter(CDOResource.class::isInstance)
					.forEach(resource -> changes.add(new ResourceSyncClient.ResourceStatusChange(resource,
							ResourceSetSync.ResourceStatus.SYNC, ResourceSetSync.ResourceStatus.UNKNOWN)));
			// Force the SYNC status on all the CDO resources of the transaction
			if (!changes.isEmpty()) {
				// Reached only when at least one CDO resource was found; with none, the sync is
				// neither looked up nor installed.
				ResourceSetSync.getOrInstallResourceSetSync(session.getTransactionalEditingDomain())
						.statusesChanged(changes);
			}
		} catch (RepositoryConnectionException e) {
			// The failure is only logged, and control falls through to the editor refresh below.
			CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getMessage(), e);
		}
		// Refresh any editor opened on session
		IWorkbenchPage activePage = EclipseUIUtil.getActivePage();
		if (activePage != null) {
			for (IEditorReference editorRef : activePage.getEditorReferences()) {
				try {
					// getEditorInput can throw PartInitException; the empty catch skips that
					// editor and keeps looping.
					IEditorInput editorInput = editorRef.getEditorInput();
					// Passing false does not restore the editor, so an editor not yet restored
					// yields null and is skipped by the check below.
					IEditorPart editor = editorRef.getEditor(false);
					// Each reusable editor with a session input is reset; the input is not
					// compared with this session.
					if (editorInput instanceof SessionEditorInput && editor instanceof IReusableEditor) {
						final Runnable reusableEditorInputResetter = new ReusableEditorInputResetter(
								(IReusableEditor) editor, editorInput);
						// asyncExec queues the reset on the UI thread, so this method returns
						// before any editor is reset.
						Display.getDefault().asyncExec(reusableEditorInputResetter);
					}
				} catch (PartInitException e) {
				}
			}
		}
	}

}
