/* Stand-in for Sirius' LogThroughActiveDialectEditorLogListener (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.business.internal.dialect;

import java.lang.ref.SoftReference;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.sirius.business.api.query.DRepresentationElementQuery;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.common.ui.tools.api.util.EclipseUIUtil;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.eclipse.sirius.ui.business.api.dialect.DialectEditor;
import org.eclipse.sirius.ui.business.api.preferences.SiriusUIPreferencesKeys;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DRepresentationElement;
import org.eclipse.sirius.viewpoint.DSemanticDecorator;
import org.eclipse.sirius.viewpoint.provider.Messages;
import org.eclipse.sirius.viewpoint.provider.SiriusEditPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Shows the permission issues logged (a locked instance, a security exception) to the user, with the text of
 * the current error message provider: through the active dialect editor when the locked element belongs to
 * its representation, else in a warning dialog. The Sirius UI adds it to the platform log when it starts.
 */
public final class LogThroughActiveDialectEditorLogListener implements ILogListener {

	/** The shared listener. */
	public static final LogThroughActiveDialectEditorLogListener INSTANCE = new LogThroughActiveDialectEditorLogListener();

	private ErrorMessageProvider errorMessageProvider = new ErrorMessageProvider();

	private SoftReference<Throwable> previousError;

	private LogThroughActiveDialectEditorLogListener() {
	}

	/** Sets the provider of the messages shown. */
	public void setErrorMessageProvider(ErrorMessageProvider errorMessageProvider) {
		this.errorMessageProvider = errorMessageProvider;
	}

	/** Returns the provider of the messages shown. */
	public ErrorMessageProvider getErrorMessageProvider() {
		return errorMessageProvider;
	}

	/** Goes back to the default provider. */
	public void resetErrorMessageProvider() {
		this.errorMessageProvider = new ErrorMessageProvider();
	}

	@Override
	public void logging(IStatus status, String plugin) {
		Throwable exception = status.getException();
		while (exception != null && exception.getCause() != null) {
			exception = exception.getCause();
		}
		synchronized (this) {
			// the same cause logged again is shown once
			if (previousError != null && previousError.get() == exception) {
				return;
			}
			previousError = new SoftReference<>(exception);
		}
		IPreferenceStore preferences = SiriusEditPlugin.getPlugin().getPreferenceStore();
		if (!(exception instanceof LockedInstanceException || exception instanceof SecurityException)
				|| !preferences.getBoolean(SiriusUIPreferencesKeys.PREF_REACT_TO_PERMISSION_ISSUES_BY_GRAPHICAL_DISPLAY.name())
				|| !PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isStarting()) {
			return;
		}
		String message = errorMessageProvider.apply(exception);
		IEditorPart editor = EclipseUIUtil.getActiveEditor();
		if (preferences.getBoolean(SiriusUIPreferencesKeys.PREF_DISPLAY_PERMISSION_ISSUES_THROUGH_DIALOG.name())
				&& editor instanceof DialectEditor && concernsRepresentation(((DialectEditor) editor).getRepresentation(), exception)) {
			((DialectEditor) editor).getDialogFactory().informUserOfEvent(IStatus.ERROR, message);
		} else if (message != null && !message.isEmpty()
				// the workbench's failed save (Ctrl+S, closing an editor, Save All) of a refused lock gets its own dialog
				&& !(exception instanceof LockedInstanceException
						&& ("Save Failed".equals(status.getMessage()) || "Save All Failed".equals(status.getMessage())))) { //$NON-NLS-1$ //$NON-NLS-2$
			Display.getDefault().asyncExec(() -> MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					Messages.LogThroughActiveDialectEditorLogListener_permissionError, message));
		}
	}

	/** Whether the locked element is referenced from the representation or one of its elements. */
	private static boolean concernsRepresentation(DRepresentation representation, Throwable exception) {
		EObject locked = exception instanceof LockedInstanceException ? ((LockedInstanceException) exception).getLockedElement() : null;
		if (locked == null || representation == null) {
			return false;
		}
		Session session = SessionManager.INSTANCE.getSession(locked instanceof DSemanticDecorator ? ((DSemanticDecorator) locked).getTarget() : locked);
		return session != null && session.getSemanticCrossReferencer().getInverseReferences(locked).stream().map(EStructuralFeature.Setting::getEObject)
				.anyMatch(referrer -> referrer == representation || referrer instanceof DRepresentationElement
						&& new DRepresentationElementQuery((DRepresentationElement) referrer).getParentRepresentation() == representation);
	}
}
