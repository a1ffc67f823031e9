/* Stand-in: the Model Explorer stand-in's own action on representations (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views.modelexplorer;

import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.ui.tools.internal.views.common.item.RepresentationItemImpl;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.ui.navigator.CommonActionProvider;

/**
 * Adds Rename to the context menu of one representation: the representation and its descriptor take
 * the name the user types, in a command of the session's editing domain (saved with the session).
 */
public class RepresentationActionProvider extends CommonActionProvider {

	/** The label of the action, and the title of its dialog. */
	public static final String RENAME_LABEL = "Rename"; //$NON-NLS-1$

	@Override
	public void fillContextMenu(IMenuManager menu) {
		IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
		if (selection.size() == 1 && selection.getFirstElement() instanceof RepresentationItemImpl) {
			DRepresentationDescriptor descriptor = ((RepresentationItemImpl) selection.getFirstElement()).getDRepresentationDescriptor();
			menu.appendToGroup("group.edit", new Action(RENAME_LABEL) { //$NON-NLS-1$
				@Override
				public void run() {
					InputDialog dialog = new InputDialog(getActionSite().getViewSite().getShell(), RENAME_LABEL,
							"New name:", descriptor.getName(), null); //$NON-NLS-1$
					if (dialog.open() == Window.OK) {
						TransactionalEditingDomain domain = SessionManager.INSTANCE.getSession(descriptor).getTransactionalEditingDomain();
						domain.getCommandStack().execute(new RecordingCommand(domain, RENAME_LABEL) {
							@Override
							protected void doExecute() {
								descriptor.setName(dialog.getValue());
								if (descriptor.getRepresentation() != null) {
									descriptor.getRepresentation().setName(dialog.getValue());
								}
							}
						});
					}
				}
			});
		}
	}
}
