package fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoterepresentations;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.common.ui.tools.api.util.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the repository path of a new shared representation set. The page is complete when the
 * path is not empty and no resource exists there yet.
 */
public class InitializeRemoteRepresentationSetPage extends WizardPage {

	/**
	 * Stays null until setTransaction is called. While it is null, every typed path is rejected.
	 */
	private CDOTransaction transaction;

	/**
	 * Starts empty, so getResourcePath returns "" before the user edits the field.
	 */
	private String resourcePath = ""; //$NON-NLS-1$

	/**
	 * Creates the page.
	 * 
	 * @param pageName
	 *            the page name
	 */
	public InitializeRemoteRepresentationSetPage(String pageName) {
		super(pageName);
		setDescription(Messages.InitializeRemoteRepresentationSetPage_description);
		// Only the text listener can complete the page, so an untouched field never allows Finish.
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite control = SWTUtil.createCompositeBothFill(parent, 2, false);
		Label label = new Label(control, SWT.LEFT);
		label.setText(Messages.InitializeRemoteRootPage_resourceLocationLabel);
		Text resourcePathText = new Text(control, SWT.BORDER);
		resourcePathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		resourcePathText.addModifyListener(e -> {
			resourcePath = resourcePathText.getText();
			// An empty path fails before the repository is asked. Otherwise the path is looked up
			// as a URI string built without escaping.
			boolean valid = transaction != null && !resourcePath.isEmpty()
					&& !transaction.hasResource(URI.createURI(resourcePath, false).toString());
			// One message covers both an empty path and a path that is already taken.
			setErrorMessage(valid ? null : Messages.InitializeRemoteRootPage_invalidResourcePathErrorMessage);
			setPageComplete(valid);
		});
		setControl(control);
	}

	/**
	 * Sets the transaction in which the path must be free.
	 * 
	 * @param cdoTransaction
	 *            the transaction of the session
	 */
	public void setTransaction(CDOTransaction cdoTransaction) {
		this.transaction = cdoTransaction;
	}

	/**
	 * Returns the path entered, such as "/project/representations.aird".
	 * 
	 * @return the path
	 */
	public String getResourcePath() {
		return resourcePath;
	}
}
