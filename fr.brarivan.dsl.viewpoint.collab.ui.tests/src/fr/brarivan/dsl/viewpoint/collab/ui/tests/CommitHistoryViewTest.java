/*
 * Builds one shared history before all tests. A first session commits package p with classes A and
 * B. A second session then makes three commits: it renames A, makes A abstract and makes B
 * abstract. Setup stores a filter preference and opens the commit history view through its
 * command, with class A as the selection in the command's context. It then finds the commit table
 * and the changes tree by their structure. The tests share the view, the table and the tree, so
 * each one restores the scope, the tree mode, the preference or the filter text in a finally block
 * and waits for the usual three rows.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.commit.info.CDOCommitInfoChange;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.views.CommitInfosView;
import fr.brarivan.dsl.viewpoint.collab.ui.api.views.ICommitHistoryTreeViewerFiltersProvider;
import fr.brarivan.dsl.viewpoint.collab.ui.api.views.SelectFiltersAction;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.views.CommitHistoryViewFilterSelectionDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.handlers.RadioState;
import org.eclipse.ui.navigator.ICommonFilterDescriptor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Jobs 30-32: the commit history view lists the commits of the selected element (three commits by
 * alice and bob on class A), shows the changes of a commit as a tree or flat, widens to the whole
 * repository, hides the changes a contributed filter rejects (unless unchecked in the Filters... dialog)
 * and narrows the list to a text.
 */
public class CommitHistoryViewTest {

	/**
	 * Prefix of the view's command ids; ".treeviewer" and ".selection" are appended to it for the
	 * tree-mode toggle and the scope radio command.
	 */
	private static final String COMMANDS = "fr.brarivan.dsl.viewpoint.collab.ui.commit.infos";

	private static RepositoryServer server;

	/**
	 * Left open for the whole class so that classA, an object of this session, stays usable as the
	 * view's selection; closeAll closes it.
	 */
	private static CDOSession bob;

	private static EClass classA;

	/**
	 * The view and both widgets are located once in setup and read by every test.
	 */
	private static CommitInfosView view;

	private static Table table;

	private static Tree tree;

	/** Hides the class B from the changes tree. */
	public static class HideClassBFilters implements ICommitHistoryTreeViewerFiltersProvider {

		private final ICommonFilterDescriptor descriptor = new ICommonFilterDescriptor() {
			public String getId() {
				return "fr.brarivan.dsl.viewpoint.collab.ui.tests.hideB";
			}

			public String getName() {
				return "Hide B";
			}

			public String getDescription() {
				return getName();
			}

			public boolean isActiveByDefault() {
				return true;
			}
		};

		public Function<ICommonFilterDescriptor, ViewerFilter> getDescriptorToFilterMappingFunction() {
			return desc -> new ViewerFilter() {
				@Override
				public boolean select(Viewer viewer, Object parent, Object element) {
					// Rejects only a CDO object whose EObject is an EClass named "B"; any element
					// that is not a CDOObject always passes.
					return !(element instanceof CDOObject && CDOUtil.getEObject((CDOObject) element) instanceof EClass
							&& "B".equals(((EClass) CDOUtil.getEObject((CDOObject) element)).getName()));
				}
			};
		}

		public Collection<ICommonFilterDescriptor> getAvailableViewerFiltersDescriptors() {
			return List.of(descriptor);
		}

		/**
		 * Holds nothing to release.
		 */
		public void dispose() {
		}
	}

	@BeforeAll
	public static void commitAndShowHistory() throws Exception {
		server = RepositoryServerFixture.startServer();
		CDOSession alice = RepositoryServerFixture.openCDOSession(server, "alice");
		CDOTransaction transaction = alice.openTransaction();
		EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName("p");
		for (String name : new String[] { "A", "B" }) {
			EClass eClass = EcoreFactory.eINSTANCE.createEClass();
			eClass.setName(name);
			ePackage.getEClassifiers().add(eClass);
		}
		transaction.getOrCreateResource("/history/model.ecore").getContents().add(ePackage);
		transaction.setCommitComment("Create A and B");
		transaction.commit();
		// The first session is closed once its single commit is stored; only the second session
		// stays open.
		alice.close();

		bob = RepositoryServerFixture.openCDOSession(server, "bob");
		transaction = bob.openTransaction();
		EPackage bobPackage = (EPackage) transaction.getResource("/history/model.ecore").getContents().get(0);
		classA = (EClass) bobPackage.getEClassifier("A");
		classA.setName("A1");
		transaction.setCommitComment("Rename A");
		transaction.commit();
		// The same transaction commits three times, and each commit is stored with its own
		// comment. The last commit touches only B, so the "selected" scope for A lists three
		// commits: the creation and the two changes to A.
		classA.setAbstract(true);
		transaction.setCommitComment("Make A abstract");
		transaction.commit();
		((EClass) bobPackage.getEClassifier("B")).setAbstract(true);
		transaction.setCommitComment("Make B abstract");
		transaction.commit();

		// The stored filters name one that is no longer contributed, which the view passes over.
		CDOSiriusActivator.getDefault().putCollabPreference(CDOSiriusPreferenceKeys.PREF_COMMIT_INFO_VIEW_FILTER_ACTIVATION,
				":gone.filter:fr.brarivan.dsl.viewpoint.collab.ui.tests.hideB:");
		// A snapshot of the handler context with the selection variable set lets the command see
		// classA as selected without selecting anything in a view.
		IEvaluationContext context = handlers().createContextSnapshot(false);
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(classA));
		handlers().executeCommandInContext(command(COMMANDS, null), null, context);
		view = (CommitInfosView) window().getActivePage().findView(CommitInfosView.ID);
		// The commit table is the one with three columns whose column 1 is the user column; column
		// 2 holds the comment and column 0 a non-empty first cell.
		table = Arrays.stream(RepositoryServerFixture.findAll(window().getShell(), Table.class))
				.filter(t -> t.getColumnCount() == 3 && Messages.CommitInfosView_userColumnText.equals(t.getColumn(1).getText()))
				.findFirst().get();
		// The changes tree is the first FilteredTree found two parents above the table.
		tree = ((FilteredTree) RepositoryServerFixture.findAll(table.getParent().getParent(), FilteredTree.class)[0]).getViewer()
				.getTree();
	}

	@AfterAll
	public static void closeAll() throws Exception {
		window().getActivePage().hideView(view);
		bob.close();
		server.close();
	}

	/** Job 30: the commits of A, newest first, and the changes of one as a tree and flat. */
	@Test
	public void listsTheCommitsOfTheElementAndTheirChanges() throws Exception {
		// Rows come from events that run after the command, so the loop pumps them. Newest first
		// gives the second user's two commits on A, then the creation.
		waitUntil(() -> table.getItemCount() == 3);
		assertEquals(List.of("bob", "bob", "alice"), column(1));
		assertEquals(List.of("Make A abstract", "Rename A", "Create A and B"), column(2));
		assertFalse(table.getItem(0).getText(0).isEmpty());

		// Row 1 is "Rename A", and the event is sent by hand because setSelection does not notify.
		// Its tree has the untouched package p as root and the modified class, shown as A1,
		// beneath it.
		table.setSelection(1);
		table.notifyListeners(SWT.Selection, new Event());
		waitUntil(() -> tree.getItemCount() > 0 && tree.getItem(0).getData() instanceof CDOCommitInfoChange);
		assertEquals("EPackage p", tree.getItem(0).getText());
		assertEquals(CDOCommitInfoChange.Kind.UNTOUCHED, ((CDOCommitInfoChange) tree.getItem(0).getData()).getChangeKind());
		assertEquals(List.of("EClass A1"), texts(tree.getItem(0).getItems()));

		// Toggling the tree-viewer command shows the changed element alone as a root; the second
		// toggle in finally restores the tree for the other tests.
		handlers().executeCommand(COMMANDS + ".treeviewer", null);
		try {
			waitUntil(() -> tree.getItemCount() == 1 && "EClass A1".equals(tree.getItem(0).getText()));
			assertEquals(CDOCommitInfoChange.Kind.MODIFIED, ((CDOCommitInfoChange) tree.getItem(0).getData()).getChangeKind());
		} finally {
			handlers().executeCommand(COMMANDS + ".treeviewer", null);
		}
	}

	/** Job 31: the "repository" scope lists the commit on B as well. */
	@Test
	public void repositoryScopeListsTheCommitsOnOtherElements() throws Exception {
		// With the "repository" scope, B's commit joins the list, giving four rows with it on top.
		// The finally block sets the scope back to "selected", and the wait below confirms the
		// three rows again.
		handlers().executeCommand(command(COMMANDS + ".selection", "repository"), null);
		try {
			waitUntil(() -> table.getItemCount() == 4);
			assertEquals("Make B abstract", table.getItem(0).getText(2));
		} finally {
			handlers().executeCommand(command(COMMANDS + ".selection", "selected"), null);
		}
		waitUntil(() -> table.getItemCount() == 3);
	}

	/** Job 32: the contributed filter hides B from the changes; the text box narrows the commits. */
	@Test
	public void filtersHideChangesAndCommits() throws Exception {
		// Row 2 is "Create A and B", which touched both classes. B is missing because the stored
		// preference activated hideB.
		waitUntil(() -> table.getItemCount() == 3);
		table.setSelection(2);
		table.notifyListeners(SWT.Selection, new Event());
		waitUntil(() -> tree.getItemCount() > 0 && tree.getItem(0).getData() instanceof CDOCommitInfoChange);
		assertEquals("EPackage p", tree.getItem(0).getText());
		assertEquals(List.of("EClass A1"), texts(tree.getItem(0).getItems()));

		// Filters... in the view menu: unchecking the filter shows B again and is remembered.
		Display.getCurrent().timerExec(200, () -> {
			Shell shell = Arrays.stream(Display.getCurrent().getShells())
					.filter(s -> s.getData() instanceof CommitHistoryViewFilterSelectionDialog).findFirst().get();
			TableItem item = RepositoryServerFixture.findAll(shell, Table.class)[0].getItem(0);
			item.setChecked(false);
			Event event = new Event();
			event.detail = SWT.CHECK;
			event.item = item;
			item.getParent().notifyListeners(SWT.Selection, event);
			RepositoryServerFixture.press(shell, IDialogConstants.OK_LABEL);
		});
		// Runs the Filters action taken from the view menu's action contribution items.
		Arrays.stream(view.getViewSite().getActionBars().getMenuManager().getItems())
				.filter(i -> i instanceof ActionContributionItem).map(i -> ((ActionContributionItem) i).getAction())
				.filter(SelectFiltersAction.class::isInstance).findFirst().get().run();
		try {
			// The names are sorted because only the set is checked. The stored value ":" keeps no
			// active id, the uncontributed one included.
			assertEquals(List.of("EClass A1", "EClass B"), texts(tree.getItem(0).getItems()).stream().sorted().collect(Collectors.toList()));
			assertEquals(":", CDOSiriusActivator.getDefault()
					.getCollabPreference(CDOSiriusPreferenceKeys.PREF_COMMIT_INFO_VIEW_FILTER_ACTIVATION, null));
		} finally {
			// A null value clears the preference for the tests that follow.
			CDOSiriusActivator.getDefault().putCollabPreference(CDOSiriusPreferenceKeys.PREF_COMMIT_INFO_VIEW_FILTER_ACTIVATION, null);
		}

		// The filter box is the text field whose hint message is the commit history filter's
		// message.
		Text filter = Arrays.stream(RepositoryServerFixture.findAll(window().getShell(), Text.class))
				.filter(t -> Messages.CommitHistoryFilterControl_message.equals(t.getMessage())).findFirst().get();
		// The lowercase "rename" keeps the one commit "Rename A", so the match ignores case;
		// clearing the text brings the three rows back.
		filter.setText("rename");
		try {
			waitUntil(() -> table.getItemCount() == 1);
			assertEquals("Rename A", table.getItem(0).getText(2));
		} finally {
			filter.setText("");
		}
		waitUntil(() -> table.getItemCount() == 3);
	}

	private static List<String> column(int index) {
		return Arrays.stream(table.getItems()).map(item -> item.getText(index)).collect(Collectors.toList());
	}

	private static List<String> texts(TreeItem[] items) {
		return Arrays.stream(items).map(TreeItem::getText).collect(Collectors.toList());
	}

	/**
	 * Pumps the event loop until the condition holds and fails with "Timed out" after 10 seconds.
	 * When no event is pending, a 20 ms timer is queued so that sleep wakes up and the condition
	 * is checked again.
	 */
	private static void waitUntil(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "Timed out");
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	private static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	private static IHandlerService handlers() {
		return window().getService(IHandlerService.class);
	}

	/**
	 * A null radio value builds the command without parameters; otherwise the value is passed
	 * under the RadioState parameter id.
	 */
	private static ParameterizedCommand command(String id, String radioValue) {
		ICommandService commands = window().getService(ICommandService.class);
		return ParameterizedCommand.generateCommand(commands.getCommand(id),
				radioValue == null ? null : Map.of(RadioState.PARAMETER_ID, radioValue));
	}
}
