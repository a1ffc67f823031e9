package fr.brarivan.dsl.viewpoint.collab.ui.internal;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.eclipse.sirius.ui.business.internal.dialect.ErrorMessageProvider;

/**
 * Custom {@link ErrorMessageProvider} specifically used for the Collab mode. It gives more relevant
 * error messages for lock problems.
 *
 */
public class CollabErrorMessageProvider extends ErrorMessageProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    public String apply(final Throwable exception) {
        // The exception's own message is the fallback: it is returned unchanged for any other
        // exception type, and for a lock exception whose single locked element is null.
        String errorMessage = exception.getMessage();
        if (exception instanceof LockedInstanceException) {
            final EObject[] lockedElements = ((LockedInstanceException) exception).getLockedElements();
            final Function<EObject, String> eObjectToLabelFunction = new Function<EObject, String>() {
                @Override
                public String apply(EObject input) {
                    // Each label is wrapped in double quotes before joining with ", ", giving for
                    // example "A", "B".
                    return "\"" + getLabelProvider().getText(input) + "\"";
                }
            };
            // With this many locked elements or more, only the first 20 labels are listed and the
            // "too many" pattern is used. For example, 25 locked elements give 20 labels, and
            // exactly 20 also takes this branch.
            final int maxEObjectsToDisplay = 20;
            if (lockedElements.length >= maxEObjectsToDisplay) {
                // If there are too many objects to display, just show the label of the first 20 of them.
                List<EObject> firstLockedElements = new ArrayList<EObject>();
                for (int i = 0; i < maxEObjectsToDisplay; i++) {
                    firstLockedElements.add(lockedElements[i]);
                }
                String elementsLabel = Joiner.on(", ").join(
                        Iterables.transform(firstLockedElements, eObjectToLabelFunction));
                errorMessage = MessageFormat.format(
                        Messages.CollabErrorMessageProvider_permissionIssueForTooManyObjectsErrorPattern,
                        elementsLabel);
            } else if (lockedElements.length > 1) {
                // If there are several objects locked, provide their label
                String elementsLabel = Joiner.on(", ").join(
                        Iterables.transform(Arrays.asList(lockedElements), eObjectToLabelFunction));
                errorMessage = MessageFormat.format(
                        Messages.CollabErrorMessageProvider_permissionIssueForMultipleObjectErrorPattern,
                        elementsLabel);
            } else {
                // If there is only one locked object, give its label to the user.
                EObject lockedElement = ((LockedInstanceException) exception).getLockedElement();
                // Zero or one locked elements end up here. The single element is read through
                // getLockedElement rather than the array, and a null result keeps the original
                // message.
                if (lockedElement != null) {
                    errorMessage = MessageFormat.format(LockedInstanceException.PERMISSION_ISSUE_MESSAGE, getLabelProvider()
                            .getText(lockedElement));
                }
            }
        }
        return errorMessage;
    }
}
