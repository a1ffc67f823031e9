/* Stand-in for Sirius' AnalysisSelectorFilteredItemsSelectionDialog (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.api.dialogs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Asks the user for the representations file (its analysis) that stores a representation being
 * created or moved. The candidates are listed in a table, the best candidates first and the best one
 * selected; a help text and the selected file's details follow the selection. Subclasses may add a
 * header part above the table and label its rows. The chosen analysis is the dialog's first result.
 */
public class AnalysisSelectorFilteredItemsSelectionDialog extends SelectionDialog {

	/** The title of the dialog. */
	public static final String TITLE = "Representation Location"; //$NON-NLS-1$

	/** The analysis proposed first. */
	protected DAnalysis bestCandidate;

	/** Whether the representation is moved rather than created. */
	protected boolean isMoveRepresentation;

	private final List<DAnalysis> candidates = new ArrayList<>();

	private final boolean allowCancel;

	private TableViewer tableViewer;

	private ILabelProvider detailsLabelProvider;

	private Label helpLabel;

	private CLabel detailsLabel;

	/**
	 * Creates the dialog.
	 * 
	 * @param shell
	 *            the parent shell
	 * @param bestCandidate
	 *            the analysis selected first
	 * @param allAnalysis
	 *            the candidates
	 * @param bestCandidates
	 *            the candidates listed first
	 * @param allowCancel
	 *            whether the user may cancel
	 */
	public AnalysisSelectorFilteredItemsSelectionDialog(Shell shell, DAnalysis bestCandidate, Collection<DAnalysis> allAnalysis,
			List<DAnalysis> bestCandidates, boolean allowCancel) {
		// This stub lists every candidate in a plain table with no pattern field to filter by; the
		// Sirius dialog extends the workbench's FilteredItemsSelectionDialog, which filters the
		// list as the user types.
		super(shell);
		this.bestCandidate = bestCandidate;
		this.allowCancel = allowCancel;
		candidates.addAll(bestCandidates);
		allAnalysis.stream().filter(analysis -> !candidates.contains(analysis)).forEach(candidates::add);
		setTitle(TITLE);
	}

	/** Sets the labels of the details of the selected analysis; by default, those of the rows. */
	public void setDetailsLabelProvider(ILabelProvider provider) {
		detailsLabelProvider = provider;
	}

	/** Returns the labels of the table's rows: the analyses' resource URIs. */
	protected ILabelProvider getLocationLabelProvider() {
		return new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof DAnalysis ? URI.decode(((DAnalysis) element).eResource().getURI().toString()) : super.getText(element);
			}
		};
	}

	/** Creates the part above the table; none here. */
	protected void createHeaderMessagePart(Composite parent) {
		// Nothing in the base dialog.
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		createHeaderMessagePart(area);
		helpLabel = new Label(area, SWT.WRAP);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 500;
		helpLabel.setLayoutData(data);
		tableViewer = new TableViewer(area, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 150;
		tableViewer.getControl().setLayoutData(data);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		ILabelProvider locations = getLocationLabelProvider();
		tableViewer.getControl().addDisposeListener(event -> locations.dispose());
		if (detailsLabelProvider == null) {
			detailsLabelProvider = locations;
		}
		tableViewer.setLabelProvider(new StyledCellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				cell.setText(locations.getText(cell.getElement()));
				cell.setImage(locations.getImage(cell.getElement()));
				super.update(cell);
			}
		});
		tableViewer.setInput(candidates);
		tableViewer.addSelectionChangedListener(event -> handleSelected((StructuredSelection) event.getStructuredSelection()));
		detailsLabel = new CLabel(area, SWT.BORDER);
		detailsLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (bestCandidate != null) {
			tableViewer.setSelection(new StructuredSelection(bestCandidate), true);
		} else {
			handleSelected(StructuredSelection.EMPTY);
		}
		return area;
	}

	/** Shows the help text and the details of the selection, and enables OK when an analysis is selected. */
	protected void handleSelected(StructuredSelection selection) {
		Object selected = selection == null ? null : selection.getFirstElement();
		helpLabel.setText(getHelpMessage());
		detailsLabel.setText(selected == null ? "" : detailsLabelProvider.getText(selected)); //$NON-NLS-1$
		detailsLabel.setImage(selected == null ? null : detailsLabelProvider.getImage(selected));
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null) {
			ok.setEnabled(selected != null);
		}
	}

	/** Returns the selected analyses. */
	protected StructuredSelection getSelectedItems() {
		return tableViewer == null ? StructuredSelection.EMPTY : (StructuredSelection) tableViewer.getStructuredSelection();
	}

	/** Returns the help text shown above the table. */
	protected String getHelpMessage() {
		return isMoveRepresentation ? "Select the representations file to which the representation is moved." //$NON-NLS-1$
				: "Select the representations file that stores the new representation."; //$NON-NLS-1$
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true).setEnabled(!getSelectedItems().isEmpty());
		if (allowCancel) {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}
	}

	@Override
	protected void okPressed() {
		setResult(getSelectedItems().toList());
		super.okPressed();
	}
}
