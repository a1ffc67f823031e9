/*
 * Stand-in for CDO's sessions view (id org.eclipse.emf.cdo.ui.CDOSessionsView): a tree of the open
 * sessions, their transactions and the transactions' resources and folders.
 */
package stubs.cdo;

import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

/** Lists the open sessions' resources; its context menu takes the contributions to its id. */
public class SessionsView extends ViewPart {

	private TreeViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return SessionImpl.getOpenSessions().toArray();
			}

			@Override
			public Object[] getChildren(Object element) {
				if (element instanceof SessionImpl) {
					return ((SessionImpl) element).getViews();
				}
				if (element instanceof CDOTransaction) {
					return ((CDOTransaction) element).getRootResource().getContents().toArray();
				}
				return element instanceof CDOResourceFolder ? ((CDOResourceFolder) element).getNodes().toArray() : new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return getChildren(element).length > 0;
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof SessionImpl) {
					SessionImpl session = (SessionImpl) element;
					return session.getRepositoryName() + " [" + session.getUserID() + ", " + session.getSessionID() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				if (element instanceof CDOTransaction) {
					return "Transaction"; //$NON-NLS-1$
				}
				return element instanceof CDOResourceNode ? ((CDOResourceNode) element).getName() : String.valueOf(element);
			}
		});
		viewer.setInput(this);
		getSite().setSelectionProvider(viewer);
		MenuManager menuManager = new MenuManager();
		menuManager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuManager, viewer);
	}

	@Override
	public void setFocus() {
		viewer.refresh();
		viewer.getControl().setFocus();
	}
}
