/* Stand-in for Sirius' Messages (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint.provider;

/** Texts of the Sirius edit plug-in. */
public final class Messages {

	/** The description of the root element page. */
	public static final String SelectRootElementWizardPage_description = "Select the root element of the new model."; //$NON-NLS-1$

	/** The description of the metamodel page. */
	public static final String SelectEMFMetamodelWizardPage_description = "Select the metamodel of the new model."; //$NON-NLS-1$

	/** The label of the button that copies the session details. */
	public static final String SiriusSessionDetailsPropertyPage_copyToClipboard = "Copy to Clipboard"; //$NON-NLS-1$

	/** The title of the dialog telling of an operation refused for permission reasons. */
	public static final String LogThroughActiveDialectEditorLogListener_permissionError = "Permission Issue"; //$NON-NLS-1$

	/** The label of a representations file in the workspace, given its path. */
	public static final String AnalysisSelectorFilteredItemsSelectionDialog_labelProviderLocal = "{0} (local)"; //$NON-NLS-1$

	/** The start of the label of a representations file elsewhere, followed by its path. */
	public static final String AnalysisSelectorFilteredItemsSelectionDialog_labelProviderDefault = "Elsewhere: "; //$NON-NLS-1$

	private Messages() {
	}
}
