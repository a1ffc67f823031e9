package fr.brarivan.dsl.viewpoint.collab.ui.internal.session;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.dialog.CollabAnalysisSelectorFilteredItemsSelectionDialog;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.window.Window;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSelector;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Chooses where a shared session stores a new representation. With more than one candidate, the
 * user chooses in the lock-aware {@link CollabAnalysisSelectorFilteredItemsSelectionDialog}, where
 * the representation sets of the repository come first; canceling it stops the creation.
 */
public class RemoteDAnalysisSelector implements DAnalysisSelector {

    /**
     * {@inheritDoc}
     * 
     * @throws OperationCanceledException
     *             when the user cancels the dialog
     */
    @Override
    public DAnalysis selectSmartlyAnalysisForAddedRepresentation(DRepresentation representation,
            Collection<DAnalysis> allAnalysis) {
        // With zero or one candidate, no dialog is shown; an empty collection gives null.
        if (allAnalysis.size() <= 1) {
            return allAnalysis.isEmpty() ? null : allAnalysis.iterator().next();
        }
        List<DAnalysis> sharedAnalyses = allAnalysis.stream()
                .filter(analysis -> "cdo".equals(analysis.eResource().getURI().scheme())) //$NON-NLS-1$
                .collect(Collectors.toList());
        // With no shared analysis, the first of all candidates is preselected instead.
        DAnalysis bestCandidate = sharedAnalyses.isEmpty() ? allAnalysis.iterator().next() : sharedAnalyses.get(0);
        Object[] chosen = new Object[1];
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.syncExec(() -> {
            CollabAnalysisSelectorFilteredItemsSelectionDialog dialog = new CollabAnalysisSelectorFilteredItemsSelectionDialog(
                    display.getActiveShell(), bestCandidate, allAnalysis, sharedAnalyses, representation, true);
            if (dialog.open() == Window.OK && dialog.getResult().length > 0) {
                chosen[0] = dialog.getResult()[0];
            }
        });
        // chosen stays null when the dialog is cancelled or closed with no selection. A
        // non-DAnalysis result is treated the same, and all of these stop the creation.
        if (!(chosen[0] instanceof DAnalysis)) {
            throw new OperationCanceledException(Messages.RemoteDAnalysisSelector_cancel);
        }
        return (DAnalysis) chosen[0];
    }
}
