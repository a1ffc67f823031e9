/*
 * Shows the available filter descriptors in a checkbox table, sorted by name, for the commit
 * history view. The table hides descriptors flagged as not visible in the UI, and a search box
 * narrows it by label. Checking or clearing a box edits the dialog's own copy of the active
 * filters, which the caller reads through getActiveFiltersDesc. In the search box, Down moves
 * focus to the table. Return selects the first matching row, or beeps when the table is empty.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.navigator.filters.CommonFilterDescriptor;
import org.eclipse.ui.navigator.ICommonFilterDescriptor;

/**
 * Dialog to select the filters applied to the commit history view.
 */
public class CommitHistoryViewFilterSelectionDialog extends Dialog {

	/**
	 * Used alone, it matches any label; wrapped around typed text, it turns the search into a
	 * substring match.
	 */
	private static final String ALL = "*"; //$NON-NLS-1$

	/** Default width of the filter table viewer. */
	private static final int TABLE_WIDTH_IN_DLUS = 300;

	/** Default height of the filter table viewer. */
	private static final int TABLE_HEIGHT_IN_DLUS = 150;

	/**
	 * Only the map's values feed the table.
	 */
	private Map<String, ICommonFilterDescriptor> availableFilters;

	/**
	 * getActiveFiltersDesc returns this same list, not a copy.
	 */
	private List<ICommonFilterDescriptor> activeFilters;

	private CheckboxTableViewer tableViewer;

	private FilterDialogLabelProvider labelProvider;

	private TablePatternFilter patternFilter;

	private Text filterText;

	public CommitHistoryViewFilterSelectionDialog(Shell shell,
			Map<String, ICommonFilterDescriptor> availableFilters,
			Collection<ICommonFilterDescriptor> activeFilters) {

		super(shell);
		this.labelProvider = new FilterDialogLabelProvider();
		this.patternFilter = new TablePatternFilter();
		this.availableFilters = availableFilters;
		// Copying leaves the caller's collection untouched while the user checks and clears boxes.
		this.activeFilters = new ArrayList<>(activeFilters);
		setShellStyle(SWT.RESIZE | getShellStyle());
	}

	/**
	 * @return the list of active filters descriptors
	 */
	public List<ICommonFilterDescriptor> getActiveFiltersDesc() {
		return activeFilters;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.CommitHistoryViewFilterSelectionDialog_Title);

		Control dialogArea = super.createDialogArea(parent);

		if (dialogArea instanceof Composite) {
			createInstructionsLabel((Composite) dialogArea,
					Messages.CommitHistoryViewFilterSelectionDialog_Select_the_filters_to_apply);
			createPatternFilterText((Composite) dialogArea);
			createTableViewer(dialogArea);
			// Must run after createTableViewer has set the input, because setChecked acts only on
			// rows the table shows. A descriptor that a viewer filter hides is left unchecked but
			// stays in activeFilters.
			this.updateFiltersCheckState();
		}

		return dialogArea;
	}

	private void updateFiltersCheckState() {
		for (ICommonFilterDescriptor filterDescriptor : this.activeFilters) {
			this.tableViewer.setChecked(filterDescriptor, true);
		}
	}

	private void createTableViewer(Control dialogArea) {
		this.tableViewer = CheckboxTableViewer.newCheckList((Composite) dialogArea, SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Dialog units scale with the dialog font, so the default table size follows it.
		gd.widthHint = convertHorizontalDLUsToPixels(TABLE_WIDTH_IN_DLUS);
		gd.heightHint = convertVerticalDLUsToPixels(TABLE_HEIGHT_IN_DLUS);
		this.tableViewer.getTable().setLayoutData(gd);
		this.tableViewer.setContentProvider(new FiltersDialogContentProvider());
		this.tableViewer.setLabelProvider(this.labelProvider);
		this.tableViewer.setComparator(new FilterComparator());
		this.tableViewer.setInput(availableFilters.values());
		// A row shows only when both filters accept it: its label matches the pattern, and it is
		// not hidden from the UI.
		this.tableViewer.addFilter(this.patternFilter);
		this.tableViewer.addFilter(new NoUiFilter());
		// Each toggle adds or removes that one descriptor, so the list tracks the boxes the user
		// changes.
		this.tableViewer.addCheckStateListener(event -> {
			ICommonFilterDescriptor element = (ICommonFilterDescriptor) event.getElement();
			if (event.getChecked()) {
				this.activeFilters.add(element);
			} else {
				this.activeFilters.remove(element);
			}
		});
	}

	/**
	 * Prevent any filters that have
	 * {@link CommonFilterDescriptor#isVisibleInUi()} == false from showing up
	 * in the list of filters.
	 * 
	 */
	private final class NoUiFilter extends ViewerFilter {
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof CommonFilterDescriptor) {
				CommonFilterDescriptor cfd = (CommonFilterDescriptor) element;
				return cfd.isVisibleInUi();
			}
			// Elements that are not CommonFilterDescriptor instances are always shown.
			return true;
		}
	}

	/**
	 * Sorts ICommonFilterDescriptors alphabetically.
	 * 
	 */
	private static class FilterComparator extends ViewerComparator {
		@Override
		public void sort(final Viewer viewer, Object[] elements) {
			Arrays.sort(elements, (o1, o2) -> {
				ICommonFilterDescriptor lvalue = ((ICommonFilterDescriptor) o1);
				ICommonFilterDescriptor rvalue = ((ICommonFilterDescriptor) o2);
				// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because
				// uppercase letters have lower code points.
				return lvalue.getName().compareTo(rvalue.getName());
			});
		}
	}

	private void createInstructionsLabel(Composite dialogArea, String labelText) {
		Label extensionsInstructionLabel = new Label(dialogArea, SWT.WRAP | SWT.BEGINNING);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		extensionsInstructionLabel.setLayoutData(gridData);
		extensionsInstructionLabel.setFont(dialogArea.getFont());
		extensionsInstructionLabel.setText(labelText);
	}

	/**
	 * Creates the pattern text widget.
	 * 
	 * @param composite
	 *            the parent composite
	 */
	private void createPatternFilterText(Composite composite) {
		this.filterText = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		GridData filterTextGridData = new GridData(GridData.FILL_HORIZONTAL);
		this.filterText.setLayoutData(filterTextGridData);
		this.filterText.setMessage(Messages.CommitHistoryViewFilterSelectionDialog_enter_name_of_filter);
		this.filterText.setFont(composite.getFont());
		this.filterText.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				boolean hasItems = tableViewer.getTable().getItemCount() > 0;
				// Focus moves to the table only when at least one row is visible.
				if (hasItems && e.keyCode == SWT.ARROW_DOWN) {
					tableViewer.getTable().setFocus();
				} else if (e.character == SWT.CR) {
					return;
				}
			}
		});

		this.filterText.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					// Stops Return from reaching the default button, so pressing it in the search
					// box does not close the dialog.
					e.doit = false;
					Table table = tableViewer.getTable();

					if (table.getItemCount() == 0) {
						// An empty table has nothing to jump to, so a beep answers the key.
						Display.getCurrent().beep();
					} else {
						boolean hasFocus = table.setFocus();

						// With blank text the table only takes focus. Otherwise the first row
						// whose label matches the pattern is selected and scrolled into view.
						if (hasFocus && filterText.getText().trim().length() > 0) {
							TableItem item = getFirstHighlightedItem(table.getItems());
							if (item != null) {
								table.setSelection(new TableItem[] { item });
								// Ensures that the selected item is displayed
								// to the user
								tableViewer.setSelection(tableViewer.getSelection(), true);
							}
						}
					}
				}
			}

			/**
			 * Returns the first TableItem in the specified array of TableItems
			 * whose text matches the current pattern filter, or null.
			 */
			private TableItem getFirstHighlightedItem(TableItem[] items) {
				for (TableItem item : items) {
					// Applies to the row text the same pattern that the table filter uses.
					if (patternFilter.match(item.getText())) {
						return item;
					}
				}
				return null;
			}
		});

		this.filterText.addModifyListener(e -> textChanged());
	}

	private void textChanged() {
		// The refresh reruns both viewer filters over every descriptor.
		this.patternFilter.setPattern(this.filterText.getText());
		this.tableViewer.refresh();
	}

	private class TablePatternFilter extends ViewerFilter {
		private org.eclipse.core.text.StringMatcher matcher;

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			return this.match(labelProvider.getText(element));
		}

		protected void setPattern(String newPattern) {
			if (newPattern == null || newPattern.trim().length() == 0) {
				// Null or blank input matches everything. Other text is wrapped in wildcards, case
				// is ignored, and the user's own * and ? still act as wildcards. For example,
				// "auth" becomes "*auth*", which matches "Author filter".
				matcher = new org.eclipse.core.text.StringMatcher(ALL, true, false);
			} else {

				StringBuilder patternStringBuilder = new StringBuilder(ALL).append(newPattern).append(ALL);
				matcher = new org.eclipse.core.text.StringMatcher(patternStringBuilder.toString(), true, false);
			}
		}

		/**
		 * Returns true if the pattern set by setPattern matches the input
		 * string, or if no pattern has been set yet.
		 */
		protected boolean match(String input) {
			// A descriptor whose label is null is hidden.
			if (input == null)
				return false;
			if (matcher != null) {
				if (!matcher.match(input)) {
					return false;
				}
			}
			return true;
		}
	}
}
