/*
 * Table column comparator that cycles its own sort state on header clicks and keeps the table's
 * sort arrow in step. Subclasses give the raw order in doCompare, and compare scales it by the
 * current direction.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;

abstract public class AbstractColumnViewerSorter extends ViewerComparator {
	/**
	 * The direction values double as multipliers in compare: 1 keeps the subclass order, -1
	 * reverses it, and 0 makes every pair equal.
	 */
	public static final int ASC = 1;

	public static final int NONE = 0;

	public static final int DESC = -1;

	private int direction = NONE;

	private TableViewerColumn column;

	private ColumnViewer viewer;

	public AbstractColumnViewerSorter(ColumnViewer viewer, TableViewerColumn column) {
		this.column = column;
		this.viewer = viewer;
		// Each header click steps the cycle: no comparator or another column's comparator gives
		// ASC, ASC gives DESC, and DESC removes sorting.
		this.column.getColumn().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (AbstractColumnViewerSorter.this.viewer.getComparator() != null) {
					if (AbstractColumnViewerSorter.this.viewer.getComparator() == AbstractColumnViewerSorter.this) {
						if (direction == ASC) {
							setSorter(AbstractColumnViewerSorter.this, DESC);
						} else if (direction == DESC) {
							setSorter(AbstractColumnViewerSorter.this, NONE);
						}
					} else {
						setSorter(AbstractColumnViewerSorter.this, ASC);
					}
				} else {
					setSorter(AbstractColumnViewerSorter.this, ASC);
				}
			}
		});
	}

	/**
	 * Sort elements with respect to arrows display in table headers.
	 */
	public void update() {
		// Flips the direction, with NONE treated like DESC: DESC and NONE become ASC, ASC becomes
		// DESC.
		switch (direction) {
		case DESC:
			update(ASC);
			break;
		case ASC:
			update(DESC);
			break;
		default:
			update(ASC);
			break;
		}
	}

	/**
	 * Overloads method update() to display arrows according to d.
	 */
	public void update(int d) {
		Table table = column.getColumn().getParent();

		table.setSortColumn(column.getColumn());
		direction = d;

		viewer.setComparator(this);
		if (direction == ASC) {

			table.setSortDirection(SWT.DOWN);
		} else {

			table.setSortDirection(SWT.UP);
		}
		viewer.refresh();
	}

	/**
	 * Sorts elements with respect to d and set arrows display in table column.
	 */
	public void setSorter(AbstractColumnViewerSorter sorter, int d) {
		if (d == NONE) {

			// Clears the header arrow and the comparator but leaves the direction field at its
			// last value, so getDirection still reports it.
			column.getColumn().getParent().setSortColumn(null);
			column.getColumn().getParent().setSortDirection(NONE);
			viewer.setComparator(null);
		} else {

			column.getColumn().getParent().setSortColumn(column.getColumn());
			sorter.direction = d;
			if (d == ASC) {

				column.getColumn().getParent().setSortDirection(SWT.DOWN);
			} else {

				column.getColumn().getParent().setSortDirection(SWT.UP);
			}
			// A viewer already using this comparator needs an explicit refresh to re-sort;
			// otherwise installing the comparator re-sorts the viewer.
			if (viewer.getComparator() == sorter) {
				viewer.refresh();
			} else {
				viewer.setComparator(sorter);
			}
		}
	}

	public int getDirection() {
		return direction;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		// For example, doCompare returning 3 under DESC yields -3, placing e1 after e2.
		return direction * doCompare(viewer, e1, e2);
	}

	protected abstract int doCompare(Viewer viewer, Object e1, Object e2);
}
