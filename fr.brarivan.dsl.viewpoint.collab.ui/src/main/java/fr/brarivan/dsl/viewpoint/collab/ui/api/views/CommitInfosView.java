/*
 * Shows the commit history of the CDO repository behind the current workbench selection.
 * Selections from other parts go through selectionChanged into update, which turns them into
 * semantic EObjects and takes the CDOSession from the first one. It then builds bit-flag
 * parameters from command states and submits a CommitInfosProvider retrieval and an
 * UpdateCommitInfoViewerRunnable to one single-thread executor. Rows chosen in the table feed the
 * changes tree and the comment text area. Session invalidation events replay the last selection on
 * the UI thread while the view is synchronized. createPartControl must run before any update,
 * since update uses the viewers and content providers it creates.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.views;

import com.google.common.collect.Iterables;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.CopyToClipboardAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.handler.ChangesActivateFilterHandler;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.handler.ChangesTreeViewHandler;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.handler.CommitsToSelectHandler;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.handler.ComputeModifiedRepresentationOperationHandler;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.handler.LinkWithSelectionHandler;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.views.ChangesTreeContentProvider;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.views.CommitInfosViewFilterManager;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.views.DelegateISelectionProvider;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.views.TreeChangesLabelProvider;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.views.UpdateCommitInfoViewerRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.session.CDOSessionInvalidationEvent;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.net4j.util.event.IEvent;
import org.eclipse.net4j.util.event.IListener;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.diagram.DDiagramElement;
import org.eclipse.sirius.ext.base.Option;
import org.eclipse.sirius.viewpoint.DSemanticDecorator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.part.ViewPart;

/**
 * Custom view to display the CDOCommitInfos of a collaborative Sirius Session.
 * 
 */
public class CommitInfosView extends ViewPart implements ISelectionListener, IListener {
	/**
	 * Viewpoint Collaboration Commit Infos View identifier.
	 */
	public static final String ID = "viewpoint.collab.commit.infos.view"; //$NON-NLS-1$

	/**
	 * Column index for date.
	 */
	public static final int COLUMN_COMMIT_TIME_INDEX = 0;

	/**
	 * Default width for commit date column.
	 */
	public static final int COLUMN_COMMIT_TIME_DEFAULT_SIZE = 150;

	/**
	 * Column index for user id.
	 */
	public static final int COLUMN_USER_ID_INDEX = 1;

	/**
	 * Default width for user id column.
	 */
	public static final int COLUMN_USER_ID_DEFAULT_SIZE = 150;

	/**
	 * Column index for description.
	 */
	public static final int COLUMN_DESCRIPTION_INDEX = 2;

	/**
	 * Default width for description column.
	 */
	public static final int COLUMN_DESCRIPTION_SIZE = 400;
	
	/** Repository commit infos mode */
	public static final int REPOSITORY = 1;

	/** Selected element commit infos mode */
	public static final int SELECTED = 2;

	/** Children-only commit infos mode */
	public static final int CHILDREN = 4;

	/** Related elements commit infos mode */
	public static final int RELATED = 8;
	
	/** Merge commits mode */
	public static final int MERGE = 16;

	private TableViewer tableViewer;

	private Text textarea;

	/**
	 * Last selection from another part, recorded even while unsynchronized, so that
	 * setSynchronized(true) and forceUpdate can replay it.
	 */
	private ISelection lastSelection;

	/** Current elements to consider. */
	private Set<EObject> currentSelection;

	/** Update compared to previous User Update, set to 0 on selection changed */
	private long lastUpdateTime;

	/**
	 * Session this view listens to; replaced in updateCDOSession and cleared when found closed or
	 * on dispose.
	 */
	private CDOSession currentCdoSession;

	private TreeViewer treeViewer;

	private ChangesTreeContentProvider changesTreeContentProvider;

	/** Task retrieving commit infos from the CDOSession. */
	private Future<SortedSet<CDOCommitInfo>> currentRetrieveCommitInfosFuture;

	/** Task updating the viewer with commit infos information. */
	private Future<?> currentUpdateCommitInfoViewerFuture;

	/**
	 * Text filter handed to every UpdateCommitInfoViewerRunnable; changed only through
	 * updateFilter.
	 */
	private String filter = ""; //$NON-NLS-1$

	/** Executor service handling past commit retrieval. */
	private ExecutorService executor;

	/** Compute parameters for the last time update has been called. */
	private int lastComputeParameters;


	/** Current value for the toggle sync state. */
	private boolean isSynchronized;

	/**
	 * Kept as a field so that update can switch its merge flag on each call.
	 */
	private CommitInfosContentProvider commitInfosContentProvider;

	/**
	 * Forwards the site selection to whichever of the table or tree fired a selection change last.
	 */
	private DelegateISelectionProvider selectionProviderDelegate;

	private CommitInfosViewFilterManager commitInfoViewFilterManager;

	/**
	 * Order matters here: createChangesTreeViewer creates treeViewer and
	 * commitInfoViewFilterManager, which the listeners and the filter check below use.
	 */
	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout(SWT.VERTICAL));

		SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);

		// Upper section.
		SashForm sashFormLeft = new SashForm(sashForm, SWT.VERTICAL);

		// Table viewer.
		CommitInfosViewerSorter defaultSorter = createCommitTableViewer(sashFormLeft);

		// Text description part.
		createTextDescriptionArea(sashFormLeft);

		// Tree viewer.
		createChangesTreeViewer(sashForm);

		// lastSelection is still null at this point, so this only stores the toggle value and
		// triggers no update.
		computeSynchronizedStatus();

		getSite().getPage().addSelectionListener(this);

		// Time is the column whose sorter is returned, so the table starts sorted by commit time,
		// newest first.
		defaultSorter.setDefault(CommitInfosViewerSorter.DESC);

		// Left part (table plus text) gets two thirds of the width, the changes tree one third.
		sashForm.setWeights(new int[] { 2, 1 });

		// The text area shows the comment of the first selected commit only, while the tree
		// receives every selected CDOCommitInfo.
		tableViewer.addSelectionChangedListener(event -> {
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			if (selection != null && selection.getFirstElement() instanceof CDOCommitInfo) {
				CDOCommitInfo commitInfo = (CDOCommitInfo) selection.getFirstElement();
				if (textarea != null) {
					// A commit without a comment clears the text area instead of keeping the
					// previous comment.
					textarea.setText(commitInfo.getComment() != null ? commitInfo.getComment() : ""); //$NON-NLS-1$
				}
			}

			// Redraw is suspended around setInput because the tree auto-expands all levels, so it
			// is painted once after the new input is in place.
			treeViewer.getTree().setRedraw(false);
			// Reset the viewer's input.
			treeViewer.setInput(selection.toList().stream().filter(CDOCommitInfo.class::isInstance)
					.map(CDOCommitInfo.class::cast).collect(Collectors.toList()));
			treeViewer.getTree().setRedraw(true);

			// Makes the table the active delegate so the workbench sees the commit selection.
			selectionProviderDelegate.setActive(event.getSelectionProvider());
		});
		treeViewer.addSelectionChangedListener(event -> selectionProviderDelegate.setActive(event.getSelectionProvider()));
		
		// Must come after both viewers exist, as both are passed as delegates.
		installSelectionProvider();
		
		// The filter selection menu entry is added only when the manager reports at least one
		// filter.
		if (!commitInfoViewFilterManager.getAvailableFilters().isEmpty()) {
			Optional.ofNullable(getViewSite())
			.map(IViewSite::getActionBars)
			.map(IActionBars::getMenuManager)
			.ifPresent(manager -> manager.add(new SelectFiltersAction(this)));
		}
	}

	/**
	 * Table starts as the active delegate; the selection listeners in createPartControl switch it
	 * afterwards.
	 */
	private void installSelectionProvider() {
		Collection<ISelectionProvider> delegates = new ArrayList<>();
		delegates.add(this.tableViewer);
		delegates.add(this.treeViewer);
		
		this.selectionProviderDelegate = new DelegateISelectionProvider(delegates);
		this.selectionProviderDelegate.setActive(tableViewer);
		getSite().setSelectionProvider(selectionProviderDelegate);
	}

	/**
	 * Reads the toggle state of the link-with-selection command; its value is cast to Boolean.
	 */
	private void computeSynchronizedStatus() {
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		Command command = commandService.getCommand(LinkWithSelectionHandler.COMMAND_ID);
		State state = command.getState("org.eclipse.ui.commands.toggleState"); //$NON-NLS-1$
		setSynchronized((Boolean) state.getValue());
	}

	/**
	 * Turning synchronization on replays the last recorded selection so the view catches up with
	 * what is currently selected.
	 */
	public void setSynchronized(boolean value) {
		this.isSynchronized = value;
		if (value && this.lastSelection != null) {
			update(lastSelection);
		}
	}

	/**
	 * Builds a pattern-filtered tree for the changes of the selected commits and sets its initial
	 * modes from three toggle commands.
	 */
	private void createChangesTreeViewer(SashForm sashForm) {
		FilteredTree filteredTree = new FilteredTree(sashForm, SWT.NONE, new PatternFilter(), true, true);
		filteredTree.setInitialText("* = any string, ? = any character, \\ = escape for literals: *?\\"); //$NON-NLS-1$

		this.treeViewer = filteredTree.getViewer();
		this.commitInfoViewFilterManager = new CommitInfosViewFilterManager(treeViewer);
		this.commitInfoViewFilterManager.initViewerFilters();

		this.changesTreeContentProvider = new ChangesTreeContentProvider(treeViewer);
		this.treeViewer.setContentProvider(changesTreeContentProvider);
		this.treeViewer.setLabelProvider(new TreeChangesLabelProvider());
		this.treeViewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);

		MenuManager mgr = new MenuManager("changesPopup", "viewpoint.collab.commit.infos.view.changes"); //$NON-NLS-1$ //$NON-NLS-2$
		Menu menu = mgr.createContextMenu(treeViewer.getTree());
		mgr.add(new Separator("additions")); //$NON-NLS-1$
		treeViewer.getTree().setMenu(menu);
		// Registering the menu under this id lets extensions contribute entries to the additions
		// group.
		getSite().registerContextMenu("viewpoint.collab.commit.infos.view.changes", mgr, treeViewer); //$NON-NLS-1$

		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		Command command = commandService.getCommand(ChangesTreeViewHandler.COMMAND_ID);
		State state = command.getState("org.eclipse.ui.commands.toggleState"); //$NON-NLS-1$
		// treeViewer and its content provider are assigned above, so the refresh and expandAll in
		// setTreeView have a viewer to act on.
		setTreeView((Boolean) state.getValue());

		command = commandService.getCommand(ComputeModifiedRepresentationOperationHandler.COMMAND_ID);
		state = command.getState("org.eclipse.ui.commands.toggleState"); //$NON-NLS-1$
		setComputeModifiedRepresentation((Boolean) state.getValue());
		
		command = commandService.getCommand(ChangesActivateFilterHandler.COMMAND_ID);
		state = command.getState("org.eclipse.ui.commands.toggleState"); //$NON-NLS-1$
		setFilterActivation((Boolean) state.getValue());
		
	}

	/**
	 * Delegates to the filter manager, which owns the viewer filters of the changes tree.
	 */
	public void openFilterSelectionDialogAndRefreshFilter() {
		this.commitInfoViewFilterManager.openFilterSelectionDialogAndRefreshFilter();
	}
	
	/**
	 * Create and init the table viewer.
	 * 
	 * @param sashFormLeft
	 *            The parent.
	 * @return return The default sorter for this table viewer.
	 */
	private CommitInfosViewerSorter createCommitTableViewer(SashForm sashFormLeft) {

		// Create the viewer
		TableViewer viewer = new TableViewer(sashFormLeft, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);

		// Content provider
		this.commitInfosContentProvider = new CommitInfosContentProvider();
		viewer.setContentProvider(this.commitInfosContentProvider);

		// Column 1
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setWidth(COLUMN_COMMIT_TIME_DEFAULT_SIZE);
		column.getColumn().setText(Messages.CommitInfosView_timeColumnText);
		column.getColumn().setMoveable(true);
		column.getColumn().setResizable(true);
		CommitInfosLabelProvider timeLabelProvider = new CommitInfosLabelProvider(
				CommitInfosView.COLUMN_COMMIT_TIME_INDEX);
		column.setLabelProvider(timeLabelProvider);
		// Only the time-column sorter is returned; the other two sorters register themselves on
		// their columns and are not kept.
		CommitInfosViewerSorter defaultSorter = new CommitInfosViewerSorter(viewer, column, CommitInfosView.COLUMN_COMMIT_TIME_INDEX);

		// Column 2
		column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setWidth(COLUMN_USER_ID_DEFAULT_SIZE);
		column.getColumn().setText(Messages.CommitInfosView_userColumnText);
		column.getColumn().setMoveable(true);
		column.getColumn().setResizable(true);
		CommitInfosLabelProvider userLabelProvider = new CommitInfosLabelProvider(
				CommitInfosView.COLUMN_USER_ID_INDEX);
		column.setLabelProvider(userLabelProvider);
		new CommitInfosViewerSorter(viewer, column, CommitInfosView.COLUMN_USER_ID_INDEX);

		// Column 3
		column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setWidth(COLUMN_DESCRIPTION_SIZE);
		column.getColumn().setText(Messages.CommitInfosView_descriptionColumnText);
		column.getColumn().setMoveable(true);
		CommitInfosLabelProvider descriptionLabelProvider = new CommitInfosLabelProvider(
				CommitInfosView.COLUMN_DESCRIPTION_INDEX);
		column.setLabelProvider(descriptionLabelProvider);
		new CommitInfosViewerSorter(viewer, column, CommitInfosView.COLUMN_DESCRIPTION_INDEX);

		// Empty input
		viewer.setInput(null);

		Table table = viewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		this.tableViewer = viewer;

		// Copy to clipboard Action available from a context menu
		CopyToClipboardAction action = new CopyToClipboardAction() {

			@Override
			public String objectToString(Object o) {
				// Each copied row becomes time, user and description, each followed by a semicolon
				// and ended by a carriage return, e.g. "t;u;d;\r".
				StringBuffer line = new StringBuffer();
				line.append(timeLabelProvider.getText(o)).append(';');
				line.append(userLabelProvider.getText(o)).append(';');
				line.append(descriptionLabelProvider.getText(o)).append(';').append('\r');
				return line.toString();
			}
		};

		createTablePopupMenu(table, action);

		return defaultSorter;
	}

	/**
	 * Create a simple description text area.
	 * 
	 * @param sashFormLeft
	 *            The parent.
	 */
	private void createTextDescriptionArea(SashForm sashFormLeft) {
		// Read-only multi-line text inside a scrolled composite that holds the comment of the
		// selected commit.
		ScrolledComposite scrolledComposite = new ScrolledComposite(sashFormLeft, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		textarea = new Text(scrolledComposite, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		textarea.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		scrolledComposite.setContent(textarea);
		scrolledComposite.setMinSize(textarea.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Table gets two thirds of the left column's height, the text area one third.
		sashFormLeft.setWeights(new int[] { 2, 1 });
	}

	/**
	 * Add a context menu to the table (menu associated to the right-click).
	 * The menu's content is provided by the 'action'.
	 * 
	 * @param parent
	 * @param action
	 */
	public void createTablePopupMenu(final Table parent, final CopyToClipboardAction action) {
		// Menu content is rebuilt each time it is about to show, so the copy action always carries
		// the table selection of that moment.
		final MenuManager menuManager = new MenuManager();
		parent.setMenu(menuManager.createContextMenu(parent));
		menuManager.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager manager) {
				menuManager.removeAll();
				action.setSelection(tableViewer.getSelection());
				menuManager.add(action);
			}
		});

		// Registering with tableViewer as selection provider lets other plug-ins contribute to
		// this context menu.
		getSite().registerContextMenu(menuManager, tableViewer);

	}

	@Override
	public void setFocus() {
		// nothing
	}

	/**
	 * If the tracked session is closed, the viewer is cleared and the session dropped, and the
	 * incoming selection is neither recorded nor applied. Otherwise, selections from other parts
	 * are recorded, and applied only when synchronized, structured and different from the last
	 * one.
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (currentCdoSession != null && currentCdoSession.isClosed()) {
			// A task returning an empty set takes the place of the retrieval, so the scheduled
			// viewer update fills the table with no commits.
			this.currentRetrieveCommitInfosFuture = executor.submit(() -> new TreeSet<>());
			updateCommitInfoViewer();
			if (currentCdoSession != null) {
				currentCdoSession.removeListener(this);
			}
			currentCdoSession = null;
		} else if (part != this) {
			if (isSynchronized && selection instanceof IStructuredSelection && !selection.equals(lastSelection)) {
				update(selection);
			}
			// Recorded whether or not it was applied, so turning synchronization on later can
			// replay it.
			lastSelection = selection;
		}
	}

	/**
	 * Force update with last known selection.
	 */
	public void forceUpdate() {
		// Recompute viewer input
		if (this.lastSelection != null) {
			update(this.lastSelection);
		}
	}

	/**
	 * Update with the current elements.
	 */
	public void update() {
		// An empty selection keeps currentSelection, since update replaces it only for non-empty
		// input, and reruns with the current elements and filter.
		update(StructuredSelection.EMPTY);
	}

	/**
	 * Update the CommitInfo table viewer with the specified selection.
	 * 
	 * @param aSelection
	 *            An {@link ISelection}.
	 */
	public void update(ISelection aSelection) {
		// Commits are fetched again only when the session, its last update time or the parameters
		// changed; the viewer update is scheduled on every call that gets past the early returns.
		if (!(aSelection instanceof IStructuredSelection)) {
			return;
		}
		IStructuredSelection selection = (IStructuredSelection) aSelection;
		// Selections made of commit infos and empty selections keep the previous elements.
		// Resetting lastUpdateTime to 0 makes the time test below differ from any nonzero session
		// update time, so new elements trigger a fetch.
		if (!(selection.getFirstElement() instanceof CDOCommitInfo) && !aSelection.isEmpty()) {
			currentSelection = getSemanticElementsFromSelection(selection);
			lastUpdateTime = 0;
		}
		// No elements have ever been selected, so there is nothing to look up.
		if (currentSelection == null) {
			return;
		}

		CDOSession cdoSession = extractCdoSessionFromCurrentSelection();
		// Elements without a live CDO view or session are ignored and the table keeps its current
		// content.
		if (cdoSession == null || cdoSession.isClosed()) {
			return;
		}

		if (executor == null) {
			// Single thread, so tasks run one at a time in submission order, and a viewer update
			// starts only after the retrieval submitted before it has finished or been cancelled.
			executor = Executors.newSingleThreadExecutor();
		}

		// Did the CDOSession change since last selection ?
		boolean sessionHasChanged = updateCDOSession(cdoSession);
		long sessionLastUpdateTime = cdoSession.getLastUpdateTime();

		int parameters = computeParameters();
		// Merge display is applied to the content provider on every call, even when no new
		// retrieval starts.
		this.commitInfosContentProvider.setMerge((parameters & CommitInfosView.MERGE) > 0);


		/*
		 * Only retrieve the commit infos again when the session, its last
		 * update time or the parameters changed.
		 */
		if (sessionHasChanged || (lastUpdateTime != sessionLastUpdateTime) || (lastComputeParameters != parameters)) {
			// Both values are recorded before submitting, so a later call with the same session
			// state and parameters skips retrieval.
			lastUpdateTime = sessionLastUpdateTime;
			lastComputeParameters = parameters;
			// A retrieval still pending for older state is cancelled so its result does not follow
			// the new one.
			if (currentRetrieveCommitInfosFuture != null && !currentRetrieveCommitInfosFuture.isDone()) {
				currentRetrieveCommitInfosFuture.cancel(true);
			}
			// But there's something to retrieve indeed.
			if (currentSelection != null && !currentSelection.isEmpty()) {
				CommitInfosProvider commitInfosProvider = new CommitInfosProvider(cdoSession, currentSelection,
						parameters);
				currentRetrieveCommitInfosFuture = executor.submit(() -> commitInfosProvider.getCommitInfos());
			}
		}
		// Always rescheduled, so a changed filter is applied even when the commit infos themselves
		// are reused.
		updateCommitInfoViewer();
	}

	/**
	 * Schedule an update of the commit info viewer on the executor.
	 */
	private void updateCommitInfoViewer() {
		// The runnable captures the current retrieval future and filter at this moment; later
		// changes to those fields do not affect it.
		UpdateCommitInfoViewerRunnable commitInfosRunnable = new UpdateCommitInfoViewerRunnable(tableViewer, textarea,
				currentRetrieveCommitInfosFuture, filter);
		// Did we already scheduled an update?
		if (currentUpdateCommitInfoViewerFuture != null && !currentUpdateCommitInfoViewerFuture.isDone()) {
			// A viewer update still pending is cancelled because this one supersedes it.
			currentUpdateCommitInfoViewerFuture.cancel(true);
		}
		currentUpdateCommitInfoViewerFuture = executor.submit(commitInfosRunnable);
	}

	/**
	 * The scope radio contributes at most one of SELECTED, CHILDREN or REPOSITORY, and the toggles
	 * add RELATED and MERGE. For example, children scope with both toggles on gives 4 | 8 | 16 =
	 * 28. An unmatched radio value adds no scope bit.
	 */
	private int computeParameters() {
		int parameters = 0;
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		Command command = commandService.getCommand(CommitsToSelectHandler.SELECTION_COMMAND_ID);
		State state = command.getState("org.eclipse.ui.commands.radioState"); //$NON-NLS-1$
		final String value = (String) state.getValue();
		switch (value) {
		case CommitsToSelectHandler.SELECTED:
			parameters |= CommitInfosView.SELECTED;
			break;
		case CommitsToSelectHandler.CHILDREN:
			parameters |= CommitInfosView.CHILDREN;
			break;
		case CommitsToSelectHandler.REPOSITORY:
			parameters |= CommitInfosView.REPOSITORY;
			break;
		default:
			break;
		}

		command = commandService.getCommand(CommitsToSelectHandler.DISPLAY_RELATED_ELEMENTS_COMMAND_ID);
		state = command.getState("org.eclipse.ui.commands.toggleState"); //$NON-NLS-1$
		if ((Boolean) state.getValue()) {
			parameters |= CommitInfosView.RELATED;
		}

		command = commandService.getCommand(CommitsToSelectHandler.MERGE_COMMITS_COMMAND_ID);
		state = command.getState("org.eclipse.ui.commands.toggleState"); //$NON-NLS-1$
		if ((Boolean) state.getValue()) {
			parameters |= CommitInfosView.MERGE;
		}
		return parameters;
	}

	/**
	 * Discards current session if necessary.
	 * 
	 * @param cdoSession
	 *            Current session.
	 * @return Boolean indicating a change, or not.
	 */
	private boolean updateCDOSession(CDOSession cdoSession) {
		// Sessions are compared by reference. On a change, the invalidation listener moves from
		// the old session to the new one and the changes tree is told which session to use.
		if (cdoSession != currentCdoSession) {
			if (currentCdoSession != null) {
				currentCdoSession.removeListener(this);
			}

			currentCdoSession = cdoSession;
			currentCdoSession.addListener(this);
			changesTreeContentProvider.setCurrentCdoSession(cdoSession);

			return true;
		}
		return false;
	}

	/**
	 * Retrieves the current CDOSession from the current selection.
	 * 
	 * @return Related CDOSession, or <code>null</code>.
	 */
	private CDOSession extractCdoSessionFromCurrentSelection() {
		// Only the first element of currentSelection decides the session; its set keeps insertion
		// order, so this is the first selected element that adapted. Returns null when that
		// element has no CDO object, no view, a closed view or no session.
		CDOSession cdoSession;
		Optional<EObject> firstElement = currentSelection.stream().findFirst();
		if (firstElement.isPresent()) {
			CDOObject cdoObject = CDOUtil.getCDOObject(firstElement.get());
			if (cdoObject != null) {
				CDOView cdoView = cdoObject.cdoView();
				if (cdoView != null && !cdoView.isClosed()) {
					cdoSession = cdoView.getSession();
					if (cdoSession != null) {
						return cdoSession;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Each selected element adds its adapted semantic element and, when the RELATED toggle is on,
	 * the semantic elements of a selected diagram element. The LinkedHashSet drops duplicates and
	 * keeps selection order. computeParameters is read again for each element.
	 */
	private Set<EObject> getSemanticElementsFromSelection(IStructuredSelection selection) {
		Set<EObject> semanticObjects = new LinkedHashSet<EObject>();
		selection.iterator().forEachRemaining(selectedElement -> {
			EObject adapted = adaptToSemanticElement(selectedElement);
			if (adapted != null) {
				semanticObjects.add(adapted);
			}
			if ((computeParameters() & CommitInfosView.RELATED) > 0) {
				Collection<EObject> associatedSemanticElements = getAssociatedSemanticElements(selectedElement);
				semanticObjects.addAll(associatedSemanticElements);
			}
		});
		return semanticObjects;
	}
	
	/**
	 * Only diagram elements reached through IAdaptable contribute; anything else yields an empty
	 * collection.
	 */
	private Collection<EObject> getAssociatedSemanticElements(Object object) {
		Collection<EObject> associatedSemanticElements = new LinkedHashSet<EObject>();
		if (object instanceof IAdaptable) {
			EObject eObject = ((IAdaptable) object).getAdapter(EObject.class);
			if (eObject instanceof DDiagramElement) {
				associatedSemanticElements = ((DDiagramElement) eObject).getSemanticElements();
			}
		}
		return associatedSemanticElements;
	}

	/**
	 * Find the CDOObject (References / Exhibited) for tab CDOObject, adapt
	 * ModelElement otherwise. Returns null if called on an unknown/empty
	 * object.
	 * 
	 * @param selectedElement
	 *            the object to adapt.
	 * @return the CDO element.
	 */
	private EObject adaptToSemanticElement(Object selectedElement) {
		EObject eObject = null;
		if (selectedElement instanceof IAdaptable) {
			eObject = ((IAdaptable) selectedElement).getAdapter(EObject.class);
		}
		if (selectedElement instanceof EObject) {
			eObject = (EObject) selectedElement;
		}

		if (eObject instanceof DSemanticDecorator) {
			eObject = ((DSemanticDecorator) eObject).getTarget();
		}

		// Unadaptable to an EObject? Maybe project / file.
		if (selectedElement instanceof IProject) {
			// Only modeling projects are considered; other projects keep whatever value the
			// earlier steps produced.
			Option<ModelingProject> modelingProject = ModelingProject.asModelingProject((IProject) selectedElement);
			if (modelingProject.some()) {
				Session session = modelingProject.get().getSession();
				try {
					if (session instanceof CollaborativeSession
							&& CDORepositoryManagerRegistry.getRepositoryManager(session) != null) {
						eObject = extractFirstCdoSemanticRoot(session);
					}
				} catch (RepositoryConnectionException e) {
					// Fail silently.
				}
			}
		}

		if (selectedElement instanceof IFile) {
			// Platform resource URI built from the file's full workspace path, with encoding
			// enabled, to find an already open session.
			URI fileURI = URI.createPlatformResourceURI(((IFile) selectedElement).getFullPath().toString(), true);
			Session session = SessionManager.INSTANCE.getExistingSession(fileURI);
			try {
				if (session instanceof CollaborativeSession
						&& CDORepositoryManagerRegistry.getRepositoryManager(session) != null) {
					eObject = extractFirstCdoSemanticRoot(session);
				}
			} catch (RepositoryConnectionException e) {
				// Fail silently.
			}
		}

		return eObject;
	}

	/**
	 * Extract the first valid root EObject for the specified session.
	 * 
	 * @param session
	 *            the session
	 * @return the root EObject if any was found; null otherwise.
	 */
	private EObject extractFirstCdoSemanticRoot(Session session) {
		// Non-CDO semantic resources are skipped. The first CDO resource with any content supplies
		// its first root, and null is returned if none has content.
		EObject eObject = null;
		Iterator<CDOResource> remoteResources = Iterables.filter(session.getSemanticResources(), CDOResource.class)
				.iterator();
		while (eObject == null && remoteResources.hasNext()) {
			CDOResource remoteResource = remoteResources.next();
			if (remoteResource.getContents().iterator().hasNext()) {
				eObject = remoteResource.getContents().iterator().next();
			}
		}
		return eObject;
	}

	/**
	 * shutdownNow interrupts a running retrieval or viewer update. The selection listener and site
	 * selection provider are removed before the part itself is disposed.
	 */
	@Override
	public void dispose() {
		this.commitInfoViewFilterManager.dispose();
		this.currentSelection = null;
		this.lastSelection = null;
		if (currentCdoSession != null) {
			currentCdoSession.removeListener(this);
		}
		currentCdoSession = null;
		if (executor != null) {
			executor.shutdownNow();
		}
		getSite().getPage().removeSelectionListener(this);
		getSite().setSelectionProvider(null);
		super.dispose();
	}

	/**
	 * CDO delivers this event on its own thread, so the update is moved to the UI thread.
	 * isSynchronized is read when the queued code runs, not when the event arrives.
	 */
	@Override
	public void notifyEvent(IEvent event) {
		// The current session received changes.
		if (event instanceof CDOSessionInvalidationEvent) {
			Display.getDefault().asyncExec(() -> {
				if (isSynchronized) {
					forceUpdate();
				}
			});
		}
	}

	/**
	 * Through update() the current elements are kept, and the viewer update reruns with the new
	 * filter without a new fetch unless the session or parameters changed.
	 */
	public void updateFilter(String text) {
		this.filter = text;
		update();
	}

	/**
	 * Refresh rebuilds the items for the new mode and expandAll reopens every level.
	 */
	public void setTreeView(boolean value) {
		this.changesTreeContentProvider.setTreeView(value);
		this.treeViewer.refresh();
		this.treeViewer.expandAll();
	}

	/**
	 * Applies or removes the filter manager's filters on the changes tree.
	 */
	public void setFilterActivation(boolean value) {
		if (value) {
			this.commitInfoViewFilterManager.activateFilter();
		} else {
			this.commitInfoViewFilterManager.deactivateFilter();
		}
	}

	/**
	 * Does nothing before the changes tree exists. Setting the same input again makes the tree
	 * rebuild its content with the new mode, with redraw suspended meanwhile.
	 */
	public void setComputeModifiedRepresentation(boolean value) {
		if (this.changesTreeContentProvider != null) {
			this.changesTreeContentProvider.setComputeModifiedRepresentation(value);
			this.treeViewer.getTree().setRedraw(false);
			this.treeViewer.setInput(this.treeViewer.getInput());
			this.treeViewer.getTree().setRedraw(true);
		}
	}

	public CommitInfosViewFilterManager getCommitInfoViewFilterManager() {
		return commitInfoViewFilterManager;
	}
}
