package fr.brarivan.dsl.viewpoint.collab.ui.internal.handler;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.session.CollabSessionSavingService;

import java.text.MessageFormat;
import java.util.Collection;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.common.tools.api.util.StringUtil;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.eclipse.sirius.viewpoint.provider.SiriusEditPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchErrorHandlerProxy;
import org.eclipse.ui.statushandlers.AbstractStatusHandler;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Custom Status Handler needed to save the sessions.
 * <p>
 * It reacts to {@link LockedInstanceException} and delegates saving to {@link CollabSessionSavingService}.
 */
@SuppressWarnings("restriction")
public class EclipseUIStatusHandler extends AbstractStatusHandler {

    /**
     * Receives every status that is not a handled LockedInstanceException.
     */
    WorkbenchErrorHandlerProxy defaultHandler = new WorkbenchErrorHandlerProxy();

    private CollabSessionSavingService collabSessionSavingService = new CollabSessionSavingService();

    @Override
    public void handle(StatusAdapter statusAdapter, int style) {
        boolean exceptionHandled = false;
        Throwable e = statusAdapter.getStatus().getException();
        // If saving throws another LockedInstanceException, exceptionHandled stays false and the
        // status falls through to the default handler. A status only told as logged (style NONE) is not shown.
        if (e instanceof LockedInstanceException && (style & (StatusManager.SHOW | StatusManager.BLOCK)) != 0) {
            try {
                collabSessionSavingService.handleLockedInstanceException((LockedInstanceException) e, null);
                exceptionHandled = true;
            } catch (LockedInstanceException e1) {
                // see below
            }
        }
        if (!exceptionHandled) {
            // Delegate to the default behavior and let it handle everything else than LockedInstanceExceptions.
            defaultHandler.handle(statusAdapter, style);
        }

    }
    
    /**
     * Returns null when no session holds the resource; with several matches the last one wins.
     */
    private String getSessionNameToDisplay(CDOResource remoteAird) {
        String labelToDisplay = null;
        Collection<Session> sessions = SessionManager.INSTANCE.getSessions();
        for (Session session : sessions) {
            if (session.getAllSessionResources().contains(remoteAird)) {
                labelToDisplay = SiriusEditPlugin.getPlugin().getUiCallback().getSessionNameToDisplayWhileSaving(session);
            }
        }
        return labelToDisplay;
    }
    
    
    /**
     * Displays a short error message to the user reporting that the save was cancelled.
     * 
     * @param message a short message describing the error
     * @param sessionNameToDisplay the name of the session to display in the error message
     */
    private void warnUserOfCancelledSave(LockedInstanceException e, final String message,
            final String sessionNameToDisplay) {
        // Runs synchronously on the UI thread when called from another thread, directly otherwise.
        final Runnable showSaveCancelledMessage = new Runnable() {
            @Override
            public void run() {
                Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
                String shellTitle = Messages.EclipseUIStatusHandler_saveCancelledShellTitle;
                String actualMessage = message;
                // The message is only formatted as a pattern when both it and the session name are
                // non-empty, otherwise shown unchanged.
                if (!StringUtil.isEmpty(message) && !StringUtil.isEmpty(sessionNameToDisplay)) {
                    actualMessage = MessageFormat.format(message, sessionNameToDisplay);
                }
                MessageDialog.openInformation(shell, shellTitle, actualMessage);

            }
        };

        // Dialogs must open on the UI thread: from a non-UI thread this blocks in syncExec until
        // the dialog is closed.
        if (Display.getCurrent() == null && PlatformUI.getWorkbench().getDisplay() != null) {
            PlatformUI.getWorkbench().getDisplay().syncExec(showSaveCancelledMessage);
        } else {
            showSaveCancelledMessage.run();
        }
    }

}
