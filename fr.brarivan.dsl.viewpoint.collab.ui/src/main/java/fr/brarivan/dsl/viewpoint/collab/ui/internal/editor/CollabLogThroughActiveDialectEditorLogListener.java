package fr.brarivan.dsl.viewpoint.collab.ui.internal.editor;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.lang.ref.SoftReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.sirius.business.api.query.DRepresentationElementQuery;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.common.ui.tools.api.util.EclipseUIUtil;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.eclipse.sirius.ui.business.api.dialect.DialectEditor;
import org.eclipse.sirius.ui.business.api.preferences.SiriusUIPreferencesKeys;
import org.eclipse.sirius.ui.tools.internal.views.common.navigator.SiriusCommonLabelProvider;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DRepresentationElement;
import org.eclipse.sirius.viewpoint.DSemanticDecorator;
import org.eclipse.sirius.viewpoint.provider.Messages;
import org.eclipse.sirius.viewpoint.provider.SiriusEditPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.ICommonLabelProvider;

/**
 * Graphically report an erroneous behavior when an operation was blocked by
 * the Sirius/Access control restriction.
 *
 */
@SuppressWarnings("restriction")
public final class CollabLogThroughActiveDialectEditorLogListener implements ILogListener {

    /**
     * Message used when several locked objects are concerned.
     */
    public static final String PERMISSION_ISSUE_FOR_MULTIPLE_OBJECTS_MESSAGE = "At least one of these objects is locked and should not be modified: {0}."; //$NON-NLS-1$

    /**
     * Message used when too many locked objects are concerned to list them all.
     */
    public static final String PERMISSION_ISSUE_FOR_TOO_MANY_OBJECTS_MESSAGE = "At least one of these objects is locked and should not be modified: {0}, ...\nThe full list is available in the Error Log view."; //$NON-NLS-1$

    /**
     * The singleton.
     */
    public static final CollabLogThroughActiveDialectEditorLogListener INSTANCE = new CollabLogThroughActiveDialectEditorLogListener();

    /**
     * Label provider used to describe objects causing problems in a
     * user-readable way.
     */
    private ICommonLabelProvider labelProvider;

    /**
     * To avoid logging an infinite amount of times the same error, use soft
     * references to know if the current error has already been raised.
     */
    private SoftReference<Throwable> previousError;

    private CollabLogThroughActiveDialectEditorLogListener() {
        // Nothing to do
    }

    @Override
    public void logging(IStatus status, String plugin) {
        // Deduplication uses the innermost cause, not the status, so the same root cause arriving
        // in several statuses is reported once.
        Throwable exception = getFinalCause(status);
        // Check and update are one synchronized step, so two threads logging the same cause at
        // once cannot both get past it.
        synchronized (this) {
            // Identity check, so only the very same Throwable instance is skipped; an equal but
            // distinct exception is reported again. Statuses without an exception all have a null
            // cause, so after the first one the later ones stop here.
            if (previousError != null && previousError.get() == exception) {
                // same issue, stop here
                return;
            }
            // Recorded before the preferences are read, so an error counts as seen even when
            // nothing is displayed.
            previousError = new SoftReference<Throwable>(exception);
        }
        final String statusMessage = status.getMessage();

        boolean hasBeenLoggedThroughDialect = false;
        // Nothing is shown unless this preference is on. The dialog preference below only decides
        // whether the active editor is tried before the popup.
        if (SiriusEditPlugin.getPlugin().getPreferenceStore().getBoolean(SiriusUIPreferencesKeys.PREF_REACT_TO_PERMISSION_ISSUES_BY_GRAPHICAL_DISPLAY.name())) {

            if (SiriusEditPlugin.getPlugin().getPreferenceStore().getBoolean(SiriusUIPreferencesKeys.PREF_DISPLAY_PERMISSION_ISSUES_THROUGH_DIALOG.name())) {

                // Try to log the exception through the dialect editor of the
                // concerning model opened in the active editor.
                IEditorPart activeEditor = EclipseUIUtil.getActiveEditor();
                // The editor's dialog factory is used only when the locked element is referenced
                // from the representation this editor shows. Otherwise the popup branch below is
                // tried.
                if (activeEditor instanceof DialectEditor && shouldBeLoggedThroughDialect((DialectEditor) activeEditor, exception)) {
                    ((DialectEditor) activeEditor).getDialogFactory().informUserOfEvent(IStatus.ERROR, getErrorMessage(exception));
                    hasBeenLoggedThroughDialect = true;
                }
            }

            // If the exception couldn't be logged through any editor, open a
            // Simple Warning Dialog.
            if (!hasBeenLoggedThroughDialect && shouldBeLoggedThroughPopup(statusMessage, exception)) {
                // The popup is scheduled only once the workbench is running and has finished
                // starting.
                if (PlatformUI.isWorkbenchRunning()) {
                    if (!PlatformUI.getWorkbench().isStarting()) {
                        // Logging can happen on any thread, so the dialog is opened asynchronously
                        // on the UI thread.
                        Display.getDefault().asyncExec(new Runnable() {

                            public void run() {
                                MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.LogThroughActiveDialectEditorLogListener_permissionError, getErrorMessage(exception));
                            }
                        });

                    }
                }
            }
        }
        // Don't do anything if the Sirius preference is not activated.
    }

    /**
     * Extract the final cause of the given status.
     * 
     * @param status
     *            the Eclipse status corresponding to a log.
     * @return the final cause.
     */
    private Throwable getFinalCause(IStatus status) {
        Throwable exception = status.getException();
        // Walks to the innermost cause. The result is null when the status carries no exception.
        while (exception != null && exception.getCause() != null) {
            exception = exception.getCause();
        }
        return exception;
    }

    private boolean shouldBeLoggedThroughDialect(DialectEditor editor, Throwable exception) {
        boolean isConcerningObjectsOfCurrentEditor = false;

        if (exception instanceof LockedInstanceException) {
            EObject lockedElement = ((LockedInstanceException) exception).getLockedElement();
            final DRepresentation activeRepresentation = editor.getRepresentation();
            if (lockedElement != null && activeRepresentation != null) {
                // Check if the locked element is a node of the DRepresentation
                // pointed by the DialectEditor.
                Session session;
                // For a semantic decorator, the session is found from its semantic target rather
                // than from the decorator itself.
                if (lockedElement instanceof DSemanticDecorator) {
                    session = SessionManager.INSTANCE.getSession(((DSemanticDecorator) lockedElement).getTarget());
                } else {
                    session = SessionManager.INSTANCE.getSession(lockedElement);
                }
                // Inverse references to the locked element are kept only when the referencing
                // object is the active representation or one of its elements.
                Iterable<EStructuralFeature.Setting> representationsElementsReferencingLockedElement = Iterables.filter(session.getSemanticCrossReferencer().getInverseReferences(lockedElement), new Predicate<EStructuralFeature.Setting>() {

                    public boolean apply(EStructuralFeature.Setting input) {
                        if (input.getEObject() instanceof DSemanticDecorator) {
                            DRepresentation concernedRepresentation = null;
                            if (input.getEObject() instanceof DRepresentation) {
                                concernedRepresentation = (DRepresentation) input.getEObject();
                            } else if (input.getEObject() instanceof DRepresentationElement) {
                                concernedRepresentation = new DRepresentationElementQuery((DRepresentationElement) input.getEObject()).getParentRepresentation();
                            }
                            // This is an identity comparison. A decorator that is neither a
                            // representation nor one of its elements leaves this null and never
                            // matches, since activeRepresentation is non-null here.
                            return concernedRepresentation == activeRepresentation;
                        } else {
                            return false;
                        }
                    }

                });
                // The filter is lazy, so evaluation stops at the first match.
                isConcerningObjectsOfCurrentEditor = representationsElementsReferencingLockedElement.iterator().hasNext();
            }
        }
        return isConcerningObjectsOfCurrentEditor;
    }

    private boolean shouldBeLoggedThroughPopup(String statusMessage, Throwable exception) {
        // Prevent the pop-up from appearing on LockedInstanceException thrown
        // when attempting to save a locked semantic element.
        boolean shouldBeLogged = (exception instanceof LockedInstanceException && !"Save All Failed".equals(statusMessage)) || exception instanceof SecurityException; //$NON-NLS-1$
        if (shouldBeLogged) {
            // The popup is suppressed when it would have no text. The message must be non-null and
            // non-empty.
            String message = getErrorMessage(exception);
            shouldBeLogged = message != null && !message.isEmpty();
        }
        return shouldBeLogged;
    }

    private String getErrorMessage(Throwable exception) {
        String errorMessage = exception.getMessage();
        if (exception instanceof LockedInstanceException) {
            final EObject[] lockedElements = ((LockedInstanceException) exception).getLockedElements();
            Function<EObject, String> eObjectToLabelFunction = new Function<EObject, String>() {

                public String apply(EObject input) {
                    return new StringBuilder("\"").append(getLabelProvider().getText(input)).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                }
            };
            // With more than 20 locked elements only the first 20 are labelled, followed by "..."
            // and a pointer to the Error Log, so 25 elements give 20 labels.
            int maxEObjectsToDisplay = 20;
            if (lockedElements.length > maxEObjectsToDisplay) {
                List<EObject> firstLockedElements = new ArrayList<EObject>();
                for (int i = 0; i < maxEObjectsToDisplay; i++) {
                    firstLockedElements.add(lockedElements[i]);
                }
                String elementsLabel = Joiner.on(", ") //$NON-NLS-1$
                        .join(Iterables.transform(firstLockedElements, eObjectToLabelFunction));
                errorMessage = MessageFormat.format(PERMISSION_ISSUE_FOR_TOO_MANY_OBJECTS_MESSAGE, elementsLabel);
            } else if (lockedElements.length > 1) {
                String elementsLabel = Joiner.on(", ") //$NON-NLS-1$
                        .join(Iterables.transform(Arrays.asList(lockedElements), eObjectToLabelFunction));
                errorMessage = MessageFormat.format(PERMISSION_ISSUE_FOR_MULTIPLE_OBJECTS_MESSAGE, elementsLabel);
            } else {
                // With zero or one element, the single locked element is used if present;
                // otherwise the exception's own message is kept.
                EObject lockedElement = ((LockedInstanceException) exception).getLockedElement();
                if (lockedElement != null) {
                    errorMessage = MessageFormat.format(LockedInstanceException.PERMISSION_ISSUE_MESSAGE, getLabelProvider().getText(lockedElement));
                }
            }
        }
        return errorMessage;
    }

    /**
     * Created on first use and then reused.
     */
    private ICommonLabelProvider getLabelProvider() {
        if (this.labelProvider == null) {
            this.labelProvider = new SiriusCommonLabelProvider();
        }
        return this.labelProvider;
    }

}
