/* Stand-in: the Model Explorer stand-in's own actions on representations (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views.modelexplorer;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSelector;
import org.eclipse.sirius.business.internal.session.danalysis.DAnalysisSessionImpl;
import org.eclipse.sirius.diagram.DDiagram;
import org.eclipse.sirius.ui.tools.internal.views.common.item.RepresentationItemImpl;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.DView;
import org.eclipse.sirius.viewpoint.impl.ViewpointFactoryImpl;
import org.eclipse.ui.navigator.CommonActionProvider;

/**
 * Adds Rename to the context menu of one representation: the representation and its descriptor take
 * the name the user types, in a command of the session's editing domain (saved with the session).
 * Adds New Representation to the context menu of one semantic element of an open session: a diagram
 * of the element, named by the user, stored in the analysis that the session's analysis selector
 * chooses (the main analysis when the session has none); a selector that the user cancels stops the
 * creation. No representation descriptions: the diagram is of no viewpoint and is drawn by no one.
 */
public class RepresentationActionProvider extends CommonActionProvider {

	/** The label of the action, and the title of its dialog. */
	public static final String RENAME_LABEL = "Rename"; //$NON-NLS-1$

	/** The label of the creation action, and the title of its dialog. */
	public static final String NEW_REPRESENTATION_LABEL = "New Representation"; //$NON-NLS-1$

	@Override
	public void fillContextMenu(IMenuManager menu) {
		IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
		Object selected = selection.size() == 1 ? selection.getFirstElement() : null;
		Session session = selected instanceof EObject && !(selected instanceof Resource)
				? SessionManager.INSTANCE.getSession((EObject) selected)
				: null;
		if (session instanceof DAnalysisSessionImpl && session.isOpen()) {
			menu.appendToGroup("group.new", new Action(NEW_REPRESENTATION_LABEL) { //$NON-NLS-1$
				@Override
				public void run() {
					createRepresentation((DAnalysisSessionImpl) session, (EObject) selected);
				}
			});
		}
		if (selected instanceof RepresentationItemImpl) {
			DRepresentationDescriptor descriptor = ((RepresentationItemImpl) selected).getDRepresentationDescriptor();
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

	/**
	 * Asks the name, then the analysis of the session, and adds there a diagram of the target: the
	 * diagram as a root of the analysis' resource, its descriptor in the analysis' first view (a new
	 * one when it has none). The analysis then references the target's model, as the host keeps each
	 * representations file referencing the models of its representations.
	 */
	private void createRepresentation(DAnalysisSessionImpl session, EObject target) {
		InputDialog dialog = new InputDialog(getActionSite().getViewSite().getShell(), NEW_REPRESENTATION_LABEL,
				"Representation name:", "new representation", null); //$NON-NLS-1$ //$NON-NLS-2$
		if (dialog.open() != Window.OK) {
			return;
		}
		DDiagram diagram = ViewpointFactoryImpl.createDDiagram();
		diagram.setName(dialog.getValue());
		diagram.setTarget(target);
		DAnalysisSelector selector = session.getAnalysisSelector();
		DAnalysis analysis;
		try {
			analysis = selector == null ? session.getMainAnalysis()
					: selector.selectSmartlyAnalysisForAddedRepresentation(diagram, session.allAnalyses());
		} catch (OperationCanceledException e) {
			return;
		}
		if (analysis == null) {
			return;
		}
		TransactionalEditingDomain domain = session.getTransactionalEditingDomain();
		domain.getCommandStack().execute(new RecordingCommand(domain, NEW_REPRESENTATION_LABEL) {
			@Override
			protected void doExecute() {
				analysis.eResource().getContents().add(diagram);
				if (analysis.getOwnedViews().isEmpty()) {
					analysis.getOwnedViews().add(ViewpointFactoryImpl.createDView());
				}
				DView view = analysis.getOwnedViews().get(0);
				DRepresentationDescriptor descriptor = ViewpointFactoryImpl.createDRepresentationDescriptor();
				descriptor.setName(diagram.getName());
				descriptor.setTarget(target);
				descriptor.setRepresentation(diagram);
				view.getOwnedRepresentationDescriptors().add(descriptor);
				EObject model = EcoreUtil.getRootContainer(target);
				if (!analysis.getModels().contains(model)) {
					analysis.getModels().add(model);
				}
			}
		});
	}
}
