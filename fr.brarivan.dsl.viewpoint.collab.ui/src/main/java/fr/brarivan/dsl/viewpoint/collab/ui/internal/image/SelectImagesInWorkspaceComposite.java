package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

import fr.brarivan.dsl.viewpoint.collab.api.image.RemoteImageRegistryService;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.sirius.diagram.ui.business.api.image.ITreeImagesContentProvider;
import org.eclipse.sirius.diagram.ui.business.api.image.ImageFiltersUtils;
import org.eclipse.sirius.diagram.ui.tools.internal.dialogs.ImageWorkspaceContentProvider;
import org.eclipse.sirius.diagram.ui.tools.internal.dialogs.ImageWorkspaceLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * Folders and images binary complex viewer to select images in workspace that will be uploaded to the server.
 */
public class SelectImagesInWorkspaceComposite extends Composite {

	/**
	 * Viewer of the workspace folder tree viewer, locate on the left.
	 */
	private TreeViewer leftViewer;

	/**
	 * Viewer of the remote folder tree viewer, locate on the right.
	 */
	private TreeViewer rightViewer;

	/**
	 * Content provider of the elements of the {@link #leftViewer}.
	 */
	private ITreeImagesContentProvider leftContentProvider;

	/**
	 * Content provider of the elements of the {@link #rightViewer}.
	 */
	private ITreeImagesContentProvider rightContentProvider;

	/**
	 * Label provider of the elements of the {@link #leftViewer}.
	 */
	private ILabelProvider leftLabelProvider;

	/**
	 * Label provider of the elements of the {@link #rightViewer}.
	 */
	private ILabelProvider rightLabelProvider;

	/**
	 * Input of the {@link #leftViewer}.
	 */
	private Object leftInput;

	/**
	 * Input of the {@link #rightViewer}.
	 */
	private Object rightInput;

	/**
	 * Push button to add selected elements of {@link #leftViewer} to {@link #rightViewer}.
	 */
	private Button addButton;

	/**
	 * Push button to remove selected elements of {@link #rightViewer}.
	 */
	private Button removeButton;

	/**
	 * Used to manager the {@link RemoteItem} into {@link #rightViewer} and {@link RemoteFolder} path
	 * equivalent.
	 */
	private RemoteItemUtils remoteItemUtils = new RemoteItemUtils();

	/**
	 * Used to link a {@link RemoteItem} with an element of {@link #leftViewer} (workspace tree) and
	 * reciprocally.
	 */
	private DoubleKeysMap remoteAndWorkspaceElementsMap = new DoubleKeysMap();

	/**
	 * Filter text zone.
	 */
	private Text filterText;

	/**
	 * Eclipse pattern filter applied to both viewers with the text of {@link #filterText}.
	 */
	private PatternFilter patternFilter = new PatternFilter();

	/**
	 * Refresh job performed when the {@link #filterText} is modified.
	 */
	private WorkbenchJob refreshJob;

	/**
	 * Default constructor.
	 * 
	 * @param parent
	 *            The parent of this remote images binary complex viewer.
	 * @param style
	 *            The style of this remote images binary complex viewer.
	 */
	public SelectImagesInWorkspaceComposite(Composite parent, int style) {
		super(parent, style);
		leftContentProvider = new CustomWorkspaceContentProvider();
		rightContentProvider = new RemoteItemContentProvider();
		leftLabelProvider = new ImageWorkspaceLabelProvider();
		rightLabelProvider = new RemoteItemLabelProvider();
		// Inputs and providers must be set before init, which passes them to the viewers.
		leftInput = ResourcesPlugin.getWorkspace().getRoot();
		rightInput = remoteItemUtils.getRemoteRootFolder();
		init();
	}

	/**
	 * Configure and create all components for this remote images binary complex viewer.
	 */
	private void init() {
		setLayout(new GridLayout());
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		createFilter(this);
		createTreeViewers(this);
		createRefreshJob();
	}

	/**
	 * Create the filter zone on the top of the treeViewer.
	 * 
	 * @param parent
	 *            The parent composite of this filter zone.
	 */
	protected void createFilter(Composite parent) {
		filterText = new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		filterText.setMessage(Messages.SelectImagesToExportWizardPage_filterTextMessage);
		filterText.addModifyListener(e -> textChanged());
	}

	/**
	 * Call when the filter text has been changed and then launch the filter search refresh job.
	 */
	protected void textChanged() {
		// Cancelling first means a burst of keystrokes leaves one pending refresh, run with the
		// latest text.
		refreshJob.cancel();
		refreshJob.schedule();
	}

	/**
	 * Create the two tree viewer (left and right).
	 * 
	 * @param parent
	 *            The parent of the 2 tree viewers.
	 */
	protected void createTreeViewers(Composite parent) {
		Composite treeViewersComposite = new Composite(parent, SWT.NONE);
		// Three columns, filled in creation order: left tree, buttons, right tree.
		treeViewersComposite.setLayout(new GridLayout(3, false));
		treeViewersComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		leftViewer = doCreateTreeViewer(treeViewersComposite, leftContentProvider, leftLabelProvider,
				leftInput);
		leftViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Selecting on one side disables the other side's button, so only one transfer
				// direction is offered at a time.
				boolean emptySelection = leftViewer.getSelection().isEmpty();
				addButton.setEnabled(!emptySelection);
				removeButton.setEnabled(false);
			}
		});
		// Created between the two viewers so the buttons land in the middle column.
		createButtons(treeViewersComposite);
		rightViewer = doCreateTreeViewer(treeViewersComposite, rightContentProvider, rightLabelProvider,
				rightInput);
		rightViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Mirror of the left listener: only removal is offered while the right tree has
				// the selection.
				boolean emptySelection = rightViewer.getSelection().isEmpty();
				removeButton.setEnabled(!emptySelection);
				addButton.setEnabled(false);
			}
		});
	}

	/**
	 * Create a tree viewer and add filters on it.
	 * 
	 * @param parent
	 *            The parent of the tree viewer to create.
	 * @param contentProvider
	 *            The content provider of the tree viewer to create.
	 * @param labelProvider
	 *            The label provider of the tree viewer to create.
	 * @param input
	 *            The input of the tree viewer to create.
	 * @return The tree viewer created.
	 */
	protected TreeViewer doCreateTreeViewer(Composite parent, IContentProvider contentProvider,
			ILabelProvider labelProvider, Object input) {
		Composite viewerComposite = new Composite(parent, SWT.NONE);
		viewerComposite.setLayout(new GridLayout());
		viewerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		TreeViewer treeViewer = new TreeViewer(viewerComposite,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData treeData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The hint keeps the preferred width from following the longest label. The grab flags then
		// share the extra space between both trees.
		treeData.widthHint = 100;
		treeViewer.getControl().setLayoutData(treeData);
		// add image filter to prevent for user to see un-managed images.
		treeViewer.addFilter(ImageFiltersUtils.createImageFileFilter());
		treeViewer.addFilter(patternFilter);
		// refreshJob is read when the listener fires, not now. It is assigned afterwards in init.
		// Both viewers register this listener, and cancelling twice is harmless.
		treeViewer.getControl().addDisposeListener(e -> refreshJob.cancel());
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(labelProvider);
		treeViewer.setInput(input);
		return treeViewer;
	}

	/**
	 * Create the buttons (add and remove) between the 2 tree viewers.
	 * 
	 * @param parent
	 *            The parent of the 2 buttons to create.
	 */
	protected void createButtons(Composite parent) {
		Composite buttonsComposite = new Composite(parent, SWT.NONE);
		buttonsComposite.setLayout(new GridLayout());
		buttonsComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		addButton = createPushButton(buttonsComposite, Messages.SelectImagesToExportWizardPage_addButtonLabel,
				Messages.SelectImagesToExportWizardPage_addButtonToolTip, false);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!leftViewer.getStructuredSelection().isEmpty()) {
					ITreeSelection leftSelection = leftViewer.getStructuredSelection();
					for (Object element : leftSelection.toArray()) {
						addElementToViewer(leftViewer, rightViewer, element);
					}
				}
			}
		});

		removeButton = createPushButton(buttonsComposite,
				Messages.SelectImagesToExportWizardPage_removeButtonLabel,
				Messages.SelectImagesToExportWizardPage_removeButtonToolTip, false);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!rightViewer.getStructuredSelection().isEmpty()) {
					ITreeSelection rightSelection = rightViewer.getStructuredSelection();
					for (Object element : rightSelection.toArray()) {
						// Right is the source and left the target, which routes to
						// removeRemoteElements.
						addElementToViewer(rightViewer, leftViewer, element);
					}
				}
			}
		});
	}

	/**
	 * Util method to create one button into the buttons composite.
	 * 
	 * @param parent
	 *            The parent composite of the button to create.
	 * @param label
	 *            The label of the button to create.
	 * @param toolTip
	 *            The tool tip text of the button to create.
	 * @param enabled
	 *            {@code true} if the button must be enabled, {@code false} otherwise.
	 * @return The button created.
	 */
	private Button createPushButton(Composite parent, String label, String toolTip, boolean enabled) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		button.setEnabled(enabled);
		button.setToolTipText(toolTip);
		return button;
	}

	/**
	 * Create the refresh job for the {@link #filterText}.
	 */
	protected void createRefreshJob() {
		refreshJob = new RefreshTreeFilteredJob();
		// A system job, so it is not shown in the progress views.
		refreshJob.setSystem(true);
	}

	/**
	 * For the element added from a viewer into another one, we need to hold the hierarchical links between
	 * them in the current viewer and refresh the 2 viewers.
	 * 
	 * @param sourceViewer
	 *            The treeviewer which contains the selected element.
	 * @param targetViewer
	 *            The treeviewer where the selected element will be added in.
	 * @param element
	 *            The selected element to link into hierarchical links.
	 */
	protected void addElementToViewer(TreeViewer sourceViewer, TreeViewer targetViewer, Object element) {
		// The direction is chosen by the target viewer's identity.
		if (rightViewer.equals(targetViewer)) {
			addRemoteElements(element);
		} else if (leftViewer.equals(targetViewer)) {
			removeRemoteElements(element);
		}
		// Both trees are refreshed, because the left one hides mapped elements and the right one
		// shows them.
		sourceViewer.refresh();
		targetViewer.refresh();
	}

	/**
	 * Add a {@link RemoteItem} into {@link #rightViewer} for each element (children and its parents) of
	 * {@link #leftViewer} and companied by equivalent {@link RemoteFolder} path.
	 * 
	 * @param element
	 *            The current workspace element selected from the {@link #leftViewer}.
	 */
	protected void addRemoteElements(Object element) {
		for (Object child : leftContentProvider.getChildren(element)) {
			addRemoteChildren(child);
		}
		Object parentElement = leftContentProvider.getParent(element);
		// Children are mapped first, then the element, then each ancestor that has nothing left to
		// show.
		basicAddRemoteElement(element);
		while (parentElement != null) {
			addRemoteParent(parentElement);
			parentElement = leftContentProvider.getParent(parentElement);
		}
	}

	/**
	 * Remove the {@link RemoteItem} of {@link #rightViewer} (because selected element has been moved into
	 * {@link #leftViewer}) for each element (children and its parents) of {@link #leftViewer}.
	 * 
	 * @param element
	 *            The current remote element deleted from the {@link #rightViewer}.
	 */
	protected void removeRemoteElements(Object element) {
		for (Object child : rightContentProvider.getChildren(element)) {
			removeRemoteChildren(child);
		}
		// The parent is read before the element is removed, because removal may detach the element
		// from that parent.
		Object parentItem = rightContentProvider.getParent(element);
		// Children are processed before the element itself, so the child check in
		// basicRemoveRemoteElement runs after they have been handled.
		basicRemoveRemoteElement(element);
		while (parentItem != null) {
			removeRemoteParents(parentItem);
			parentItem = rightContentProvider.getParent(parentItem);
		}
	}

	/**
	 * Add the children and its parents of the current element (workspace element) in parameter.
	 * 
	 * @param element
	 *            The current workspace element selected from the {@link #leftViewer}.
	 */
	private void addRemoteChildren(Object element) {
		basicAddRemoteElement(element);
		for (Object child : leftContentProvider.getChildren(element)) {
			// This calls back into addRemoteElements, so the parent walk is repeated for every
			// descendant. Items come from createOrGetRemoteItem and map puts overwrite, so
			// repeated visits reuse the same item.
			addRemoteElements(child);
		}
	}

	/**
	 * Create a {@link RemoteItem} into {@link #rightViewer} corresponding to the parent.
	 * 
	 * @param element
	 *            The parent element selected from the {@link #leftViewer}.
	 */
	private void addRemoteParent(Object element) {
		// A parent is mapped only once it reports no remaining children in the left tree. A folder
		// that still holds content not yet moved stays on the left.
		if (!leftContentProvider.hasChildren(element)) {
			basicAddRemoteElement(element);
		}
	}

	/**
	 * Simple method allowing to add a workspace element into {@link DoubleKeysMap} and into the
	 * {@link #rightViewer} with its equivalent path into the {@link RemoteRootFolder} and
	 * {@link RemoteFolder}.
	 * 
	 * @param element
	 *            The workspace element to add in the structure map.
	 */
	private void basicAddRemoteElement(Object element) {
		Optional<String> optPath = leftContentProvider.getPath(element);
		if (optPath.isPresent()) {
			boolean isImage = leftContentProvider.isImage(element);
			// Remote paths always use forward slashes, so "img\icons\a.png" becomes
			// "img/icons/a.png".
			String itemPath = optPath.get().replace("\\", "/");
			RemoteItem remoteItem = remoteItemUtils.createOrGetRemoteItem(itemPath, isImage);
			remoteAndWorkspaceElementsMap.put(remoteItem, element);
		}
	}

	/**
	 * Remove recursively the children of the current element (remote element) in parameter, then the
	 * element itself.
	 * 
	 * @param element
	 *            The current remote element to found the equivalent.
	 */
	private void removeRemoteChildren(Object element) {
		for (Object child : rightContentProvider.getChildren(element)) {
			removeRemoteChildren(child);
		}
		basicRemoveRemoteElement(element);
	}

	/**
	 * Remove the parent in {@link #rightViewer} if this parent has children again into {@link #leftViewer}.
	 * 
	 * @param element
	 *            The selected element.
	 */
	private void removeRemoteParents(Object element) {
		if (element instanceof RemoteItem) {
			RemoteItem item = (RemoteItem) element;
			// The static type is RemoteItem, so this resolves to the remote-to-workspace overload.
			// Widening the variable to Object would silently query the other map.
			Object leftEquivalent = remoteAndWorkspaceElementsMap.get(item);
			// The reverse of addRemoteParent: once the workspace folder has children again on the
			// left, its remote counterpart is unmapped, so the folder is listed on the left again.
			if (leftContentProvider.hasChildren(leftEquivalent)) {
				basicRemoveRemoteElement(element);
			}
		}
	}

	/**
	 * Simple method allowing to remove a remote element from the {@link DoubleKeysMap} and, if it has no
	 * children, from the {@link #rightViewer}.
	 * 
	 * @param element
	 *            The remote element to remove.
	 */
	private void basicRemoveRemoteElement(Object element) {
		if (element instanceof RemoteItem) {
			RemoteItem item = (RemoteItem) element;
			boolean hasChildren = rightContentProvider.hasChildren(item);
			// Resolves to remove(RemoteItem) because of the static type. The child check above
			// runs before removal, so it sees the item as it was.
			remoteAndWorkspaceElementsMap.remove(item);
			if (!hasChildren) {
				// Only a childless item is detached and renamed. An item that still has children
				// keeps its place in the right tree, but as it is no longer mapped, its workspace
				// element shows again on the left.
				item.removeParent();
				item.setName(null);
			}
		}
	}

	/**
	 * Browse {@link #remoteAndWorkspaceElementsMap} to get all remote images, to recover the absolute files
	 * path. This absolute files path will be used to upload selected images into {@link #rightViewer} to the
	 * server.
	 * 
	 * @return The absolute files path of the {@link #rightViewer}.
	 */
	public List<String> getAllImagesToExport() {
		List<String> imagePathsList = new ArrayList<>();
		for (Map.Entry<RemoteItem, Object> remoteEntry : remoteAndWorkspaceElementsMap.getRemoteEntries()) {
			if (remoteEntry.getKey() instanceof RemoteImage) {
				// Only images are exported; folders are skipped. The path comes from the left
				// provider, not the normalised remote path. The order follows HashMap iteration,
				// so it is not stable.
				Optional<String> optPath = leftContentProvider.getPath(remoteEntry.getValue());
				if (optPath.isPresent()) {
					imagePathsList.add(optPath.get());
				}
			}
		}
		return imagePathsList;
	}

	/**
	 * Job to refresh the tree viewers based on {@link #filterText} changes. This job do the same behavior as
	 * the refresh job of a {@link FilteredTree}.
	 */
	protected class RefreshTreeFilteredJob extends WorkbenchJob {

		private static final int SOFT_MAX_EXPAND_TIME = 200;

		public RefreshTreeFilteredJob() {
			super(RefreshTreeFilteredJob.class.getName());
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			// The job runs later on the UI thread, possibly after the composite has been disposed.
			if (leftViewer.getControl().isDisposed() || rightViewer.getControl().isDisposed()) {
				return Status.CANCEL_STATUS;
			}

			String text = filterText.getText();
			if (text == null) {
				return Status.OK_STATUS;
			}

			boolean filterTextEmpty = text.isEmpty();

			if (filterTextEmpty) {
				// A null pattern clears the filter, so every element passes it again.
				patternFilter.setPattern(null);
			} else {
				patternFilter.setPattern(text);
			}

			Control leftControl = leftViewer.getControl();
			Control rightControl = rightViewer.getControl();
			try {
				// Redraw is suspended during the collapse, refresh and expand steps. The finally
				// block restores it, even on the cancelled return.
				leftControl.setRedraw(false);
				rightControl.setRedraw(false);
				// Collapse the top-level items
				if (!filterTextEmpty) {
					for (TreeItem item : leftViewer.getTree().getItems()) {
						if (item.getExpanded()) {
							leftViewer.setExpandedState(item.getData(), false);
						}
					}
					for (TreeItem item : rightViewer.getTree().getItems()) {
						if (item.getExpanded()) {
							rightViewer.setExpandedState(item.getData(), false);
						}
					}
				}
				leftViewer.refresh(true);
				rightViewer.refresh(true);
				// Expand the filtered elements within the time limit
				if (!filterTextEmpty) {
					TreeItem[] leftItems = leftViewer.getTree().getItems();
					int leftTreeHeight = leftViewer.getTree().getBounds().height;
					// The number of rows that fit the tree, e.g. a 400 px tree with 20 px items
					// gives 20.
					int numVisibleLeftItems = leftTreeHeight / leftViewer.getTree().getItemHeight();
					TreeItem[] rightItems = rightViewer.getTree().getItems();
					int rightTreeHeight = rightViewer.getTree().getBounds().height;
					int numVisibleRightItems = rightTreeHeight / rightViewer.getTree().getItemHeight();
					// A single deadline serves both trees, so the right tree gets whatever time
					// the left one left over.
					long stopTime = SOFT_MAX_EXPAND_TIME + System.currentTimeMillis();
					// Short-circuit evaluation: if the left expansion is cancelled, the right tree
					// is not expanded at all and the job reports cancellation.
					if ((leftItems.length > 0 && recursiveExpand(leftViewer, leftItems, monitor, stopTime,
							new int[] { numVisibleLeftItems })) || (rightItems.length > 0
							&& recursiveExpand(rightViewer, rightItems, monitor, stopTime,
									new int[] { numVisibleRightItems }))) {
						return Status.CANCEL_STATUS;
					}
				}
			} finally {
				// With nothing selected, each tree scrolls back to its first item after filtering.
				TreeItem[] leftItems = leftViewer.getTree().getItems();
				TreeItem[] rightItems = rightViewer.getTree().getItems();
				if (leftItems.length > 0) {
					if (leftViewer.getTree().getSelectionCount() == 0) {
						leftViewer.getTree().setTopItem(leftItems[0]);
					}
				}
				if (rightItems.length > 0) {
					if (rightViewer.getTree().getSelectionCount() == 0) {
						rightViewer.getTree().setTopItem(rightItems[0]);
					}
				}
				leftControl.setRedraw(true);
				rightControl.setRedraw(true);
			}
			return Status.OK_STATUS;
		}

		private boolean recursiveExpand(TreeViewer treeViewer, TreeItem[] items, IProgressMonitor monitor,
				long cancelTime, int[] numItemsLeft) {
			boolean canceled = false;
			for (int i = 0; !canceled && i < items.length; i++) {
				TreeItem item = items[i];
				// Post-decrement: the counter is tested before it drops. A start value of 2
				// therefore marks three items (2, 1, 0) as visible. The single array cell is
				// shared across the whole depth-first walk.
				boolean visible = numItemsLeft[0]-- >= 0;
				// Parsed as isCanceled() || (!visible && past time). Items within the visible
				// budget are expanded whatever the elapsed time; the 200 ms limit only stops
				// expansion beyond them.
				if (monitor.isCanceled() || !visible && System.currentTimeMillis() > cancelTime) {
					canceled = true;
				} else {
					Object itemData = item.getData();
					if (itemData != null) {
						if (!item.getExpanded()) {
							treeViewer.setExpandedState(itemData, true);
						}
						TreeItem[] children = item.getItems();
						if (items.length > 0) {
							canceled = recursiveExpand(treeViewer, children, monitor, cancelTime,
									numItemsLeft);
						}
					}
				}
			}
			return canceled;
		}
	}

	/**
	 * Custom workspace element remote association. Used to find one remote element from one workspace
	 * element and inversed. But needs to have one workspace element and one remote element for one
	 * association.
	 */
	protected class DoubleKeysMap {
		/**
		 * Map where the key and the value are the same than {@link #remoteAndWorkspaceElements} structure but
		 * reciprocally.
		 */
		protected final Map<Object, RemoteItem> workspaceAndRemoteElements;

		/**
		 * Map where the key and the value are the same than {@link #workspaceAndRemoteElements} structure but
		 * reciprocally.
		 */
		protected final Map<RemoteItem, Object> remoteAndWorkspaceElements;

		/**
		 * Default constructor. Memory storage for the map key and values.
		 */
		public DoubleKeysMap() {
			super();
			this.workspaceAndRemoteElements = new HashMap<>();
			this.remoteAndWorkspaceElements = new HashMap<>();
		}

		/**
		 * Put into the map of value and keys the values in parameter.
		 * 
		 * @param remoteElement
		 *            The selected remote element (from {@link #rightViewer}).
		 * @param workspaceElement
		 *            The selected workspace element (from {@link #leftViewer}).
		 */
		public void put(RemoteItem remoteElement, Object workspaceElement) {
			// Both maps are updated together to keep the association one-to-one in both
			// directions.
			remoteAndWorkspaceElements.put(remoteElement, workspaceElement);
			workspaceAndRemoteElements.put(workspaceElement, remoteElement);
		}

		/**
		 * Get the {@link leftViewer} element.
		 * 
		 * @param remoteElement
		 *            The corresponding remote element.
		 * @return the workspace element.
		 */
		public Object get(RemoteItem remoteElement) {
			return remoteAndWorkspaceElements.get(remoteElement);
		}

		/**
		 * Get the {@link rightViewer} remote element.
		 * 
		 * @param workspaceElement
		 *            The corresponding workspace element.
		 * @return the remote element.
		 */
		public RemoteItem get(Object workspaceElement) {
			return workspaceAndRemoteElements.get(workspaceElement);
		}

		/**
		 * Remove the entry of the map key and values.
		 * 
		 * @param remoteElement
		 *            The remote element of current elements selection.
		 * @return the corresponding workspace element.
		 */
		public Object remove(RemoteItem remoteElement) {
			Object workspaceElement = remoteAndWorkspaceElements.remove(remoteElement);
			workspaceAndRemoteElements.remove(workspaceElement);
			return workspaceElement;
		}

		/**
		 * Remove the entry of the map key and values.
		 * 
		 * @param workspaceElement
		 *            The workspace element of current elements selection.
		 * @return the corresponding remote element.
		 */
		public RemoteItem remove(Object workspaceElement) {
			RemoteItem remoteElement = workspaceAndRemoteElements.remove(workspaceElement);
			remoteAndWorkspaceElements.remove(remoteElement);
			return remoteElement;
		}

		/**
		 * Retrieve all entry sets of the {@link #remoteAndWorkspaceElements}.
		 * 
		 * @return the entries of the remote to workspace map.
		 */
		public Set<Map.Entry<RemoteItem, Object>> getRemoteEntries() {
			// A live view of the map, not a copy. Changes to the map during iteration are not
			// allowed.
			return remoteAndWorkspaceElements.entrySet();
		}
	}

	/**
	 * Custom workspace content provider hiding the elements already linked to a remote element and the
	 * images whose size is not allowed.
	 */
	private class CustomWorkspaceContentProvider extends ImageWorkspaceContentProvider {

		@Override
		public Object[] getChildren(Object parentElement) {
			Object[] superResult = super.getChildren(parentElement);
			List<Object> resultList = new ArrayList<Object>();
			for (Object element : superResult) {
				// Every workspace element already mapped to a remote item is hidden here. Adding
				// an element therefore removes it from the left tree, and removing its map entry
				// makes it reappear. The argument's static type is Object, so the
				// workspace-to-remote lookup is the one used.
				if (remoteAndWorkspaceElementsMap.get(element) == null && isValidImageSize(element)) {
					resultList.add(element);
				}
			}
			return resultList.toArray();
		}

		/**
		 * Indicates if the size image (in bytes) is equal or less than the maximum image size allowed.
		 * 
		 * @param element
		 *            The current image to check its size.
		 * @return {@code true} if the image size is correct, {@code false} otherwise.
		 */
		private boolean isValidImageSize(Object element) {
			boolean isValid = true;
			// Only files are size-checked; folders and other elements always pass. Files over the
			// allowed size never appear on the left.
			if (element instanceof IFile) {
				IFile file = (IFile) element;
				File imageFile = file.getLocation().toFile();
				isValid = RemoteImageRegistryService.INSTANCE.isImageSizeValid(imageFile);
			}
			return isValid;
		}
	}
}
