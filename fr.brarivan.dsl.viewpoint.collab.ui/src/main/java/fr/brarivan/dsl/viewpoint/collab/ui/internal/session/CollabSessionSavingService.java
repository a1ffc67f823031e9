package fr.brarivan.dsl.viewpoint.collab.ui.internal.session;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.commit.description.CommitDescriptionResult;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.dialogs.CommitDescriptionDialog;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.CollabErrorMessageProvider;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Gives the end user the details of problems met while a collaborative session is saved.
 * It also asks the end user for the description of the commit a save makes.
 */
public class CollabSessionSavingService {

	/**
	 * Returns the message telling the end user why the save of a session stopped on locked elements.
	 * 
	 * @param exception
	 *            the exception raised by the save
	 * @param session
	 *            the session being saved
	 * @return the message, naming the locked elements
	 */
	public String getWarnMessageConcerningSave(LockedInstanceException exception, Session session) {
		return new CollabErrorMessageProvider().apply(exception);
	}

	/**
	 * Asks the end user for the description of the next commit of the session, in the
	 * {@link CommitDescriptionDialog} pre-filled with the description already given, if any, else with the one
	 * computed from the changes when the preference {@link CDOSiriusPreferenceKeys#PREF_COMPUTE_COMMIT_DESCRITION}
	 * is on. With {@link CDOSiriusPreferenceKeys#PREF_AUTO_USE_PRE_FILLED_COMMIT_DESC} also on, a description
	 * that is not required is not asked: the pre-filled one is used.
	 * 
	 * @param session
	 *            the session about to be saved
	 * @param forceDescription
	 *            true to ask even when the preference
	 *            {@link CDOSiriusPreferenceKeys#PREF_ENABLE_DESCRIPTION_ON_COMMIT} is off
	 * @return the description typed or used automatically, or null when none is asked for or the end user chose
	 *         to ignore it
	 * @throws OperationCanceledException
	 *             when the end user cancelled the dialog
	 */
	public String askEndUserCommitDescription(Session session, boolean forceDescription) throws OperationCanceledException {
		CDOTransaction transaction = getTransaction(session);
		CDOSiriusActivator activator = CDOSiriusActivator.getDefault();
		boolean compute = activator.getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_COMPUTE_COMMIT_DESCRITION);
		boolean required = forceDescription || activator.getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_DESCRIPTION_ON_COMMIT);
		// Automatic use only applies when a description is not required. A required description
		// always goes through the dialog, even with the auto preference on.
		boolean automatic = !required && compute && activator.getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_AUTO_USE_PRE_FILLED_COMMIT_DESC);
		// Example: description preference off, compute on, auto on gives automatic, with no
		// dialog. All three off gives null without reading the transaction. A session that is not
		// collaborative, or has no repository manager, has no transaction and also gets null.
		if (transaction == null || !required && !automatic) {
			return null;
		}
		String given = transaction.getCommitComment();
		// A comment already on the transaction wins over a computed one. With compute off, the
		// existing comment is passed as is, possibly null.
		CommitDescriptionResult computedDescription = compute && given == null
				? activator.getCommitDescriptionProvider().computeCommitDescription(transaction) : new CommitDescriptionResult(given);
		if (automatic) {
			return computedDescription.getCommitDescrition();
		}
		// One-element arrays carry the dialog's results out of the lambda, which can only capture
		// effectively final locals.
		int[] returnCode = new int[1];
		String[] description = new String[1];
		Display display = PlatformUI.getWorkbench().getDisplay();
		// syncExec blocks the calling thread, such as a save job, until the dialog closes on the
		// UI thread. So both arrays are filled before they are read below.
		display.syncExec(() -> {
			CommitDescriptionDialog dialog = new CommitDescriptionDialog(display.getActiveShell(), computedDescription, null);
			returnCode[0] = dialog.open();
			description[0] = dialog.getDescription();
		});
		if (returnCode[0] == IDialogConstants.OK_ID) {
			return description[0];
		} else if (returnCode[0] == IDialogConstants.IGNORE_ID) {
			return null;
		}
		// Any other return code, such as cancel or closing the window, aborts the save.
		throw new OperationCanceledException();
	}

	/**
	 * Gives the description to the next commit of the session.
	 * 
	 * @param session
	 *            the session
	 * @param description
	 *            the description, or null for none
	 */
	public void setTransactionCommitDescription(Session session, String description) {
		CDOTransaction transaction = getTransaction(session);
		if (transaction != null) {
			transaction.setCommitComment(description);
		}
	}

	/**
	 * Tells the end user that the save stopped because elements are locked by other users, naming them.
	 * 
	 * @param exception
	 *            the exception raised by the save
	 * @param session
	 *            the session being saved, or null when not known
	 */
	public void handleLockedInstanceException(LockedInstanceException exception, Session session) {
		String message = getWarnMessageConcerningSave(exception, session);
		Display display = PlatformUI.getWorkbench().getDisplay();
		// The dialog runs on the UI thread, and the caller waits until the warning is dismissed.
		display.syncExec(() -> MessageDialog.openWarning(display.getActiveShell(),
				Messages.SaveCollabSessionRunnable_saveCancelledDialogTitle, message));
	}

	private CDOTransaction getTransaction(Session session) {
		if (session instanceof CollaborativeSession) {
			CDORepositoryManager repositoryManager = ((CollaborativeSession) session).getRepositoryManager();
			if (repositoryManager != null) {
				return repositoryManager.getOrCreateTransaction(session);
			}
		}
		return null;
	}
}
