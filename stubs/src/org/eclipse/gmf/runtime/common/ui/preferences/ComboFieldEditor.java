/* Stand-in for GMF's ComboFieldEditor (GMF runtime is not served by any registry). */
package org.eclipse.gmf.runtime.common.ui.preferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A field editor with a label and a combo. The caller fills the combo; the editor stores the chosen
 * entry, as its index ({@link #INT_TYPE}) or as its text ({@link #STRING_TYPE}).
 */
public class ComboFieldEditor extends FieldEditor {

	/** The value stored is the index of the chosen entry. */
	public static final int INT_TYPE = 0;

	/** The value stored is the text of the chosen entry. */
	public static final int STRING_TYPE = 1;

	private final int type;

	private final boolean autoSize;

	private final int indentOffset;

	private final int widthOffset;

	private final boolean readOnly;

	private Combo combo;

	/**
	 * Creates the editor.
	 * 
	 * @param name
	 *            the preference name
	 * @param labelText
	 *            the label text
	 * @param parent
	 *            the parent composite
	 * @param type
	 *            {@link #INT_TYPE} or {@link #STRING_TYPE}
	 * @param autoSize
	 *            whether the combo fills the width available
	 * @param indentOffset
	 *            the indent of the combo, in pixels
	 * @param widthOffset
	 *            a width for the combo, in pixels, when greater than 0
	 * @param readOnly
	 *            whether the user can only pick an entry
	 */
	public ComboFieldEditor(String name, String labelText, Composite parent, int type, boolean autoSize,
			int indentOffset, int widthOffset, boolean readOnly) {
		this.type = type;
		this.autoSize = autoSize;
		this.indentOffset = indentOffset;
		this.widthOffset = widthOffset;
		this.readOnly = readOnly;
		init(name, labelText);
		createControl(parent);
	}

	/**
	 * Returns the combo.
	 * 
	 * @return the combo
	 */
	public Combo getComboControl() {
		return combo;
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		((GridData) combo.getLayoutData()).horizontalSpan = numColumns - 1;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		getLabelControl(parent).setLayoutData(new GridData());
		combo = new Combo(parent, readOnly ? SWT.DROP_DOWN | SWT.READ_ONLY : SWT.DROP_DOWN);
		combo.setFont(parent.getFont());
		GridData data = new GridData(autoSize ? GridData.FILL_HORIZONTAL : GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = numColumns - 1;
		data.horizontalIndent = indentOffset;
		if (widthOffset > 0) {
			data.widthHint = widthOffset;
		}
		combo.setLayoutData(data);
	}

	@Override
	protected void doLoad() {
		select(getPreferenceStore().getString(getPreferenceName()));
	}

	@Override
	protected void doLoadDefault() {
		select(getPreferenceStore().getDefaultString(getPreferenceName()));
	}

	@Override
	protected void doStore() {
		if (type == INT_TYPE) {
			getPreferenceStore().setValue(getPreferenceName(), combo.getSelectionIndex());
		} else {
			getPreferenceStore().setValue(getPreferenceName(), combo.getText());
		}
	}

	@Override
	public int getNumberOfControls() {
		return 2;
	}

	private void select(String value) {
		if (type == INT_TYPE) {
			try {
				combo.select(Integer.parseInt(value));
			} catch (NumberFormatException e) {
				combo.deselectAll();
			}
		} else if (combo.indexOf(value) >= 0) {
			combo.select(combo.indexOf(value));
		} else if (!readOnly) {
			combo.setText(value);
		}
	}
}
