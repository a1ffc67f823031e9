package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

import org.eclipse.emf.transaction.RunnableWithResult;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This workbench window getter needs run on the sync exec to be able to access
 * to the active workbench window UI thread.
 */
public class ActiveWorkbenchWindowGetter extends RunnableWithResult.Impl<IWorkbenchWindow>
        implements RunnableWithResult<IWorkbenchWindow> {
    @Override
    public void run() {
        // Must run on the UI thread, as the workbench forbids this call elsewhere; the result
        // stays null when no window is active.
        this.setResult(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
    }
}
