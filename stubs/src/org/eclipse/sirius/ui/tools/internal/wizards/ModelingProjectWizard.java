/* Stand-in for Sirius' new modeling project wizard (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.wizards;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.business.api.session.DefaultLocalSessionCreationOperation;
import org.eclipse.sirius.tools.api.SiriusPlugin;
import org.eclipse.sirius.ui.business.api.session.SessionUIManager;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * File &gt; New &gt; Modeling Project: makes a project with the modeling nature and an empty
 * representations file, and opens its session with its UI session.
 */
public class ModelingProjectWizard extends BasicNewResourceWizard {

	/** The name of the representations file of a new modeling project. */
	public static final String REPRESENTATIONS_FILE_NAME = "representations.aird"; //$NON-NLS-1$

	private WizardNewProjectCreationPage page;

	@Override
	public void addPages() {
		setWindowTitle("New Modeling Project"); //$NON-NLS-1$
		page = new WizardNewProjectCreationPage("modelingProject"); //$NON-NLS-1$
		page.setTitle("Modeling Project"); //$NON-NLS-1$
		page.setDescription("Create a new modeling project."); //$NON-NLS-1$
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		IProject project = page.getProjectHandle();
		IProjectDescription description = project.getWorkspace().newProjectDescription(project.getName());
		if (!page.useDefaults()) {
			description.setLocationURI(page.getLocationURI());
		}
		description.setNatureIds(new String[] { ModelingProject.NATURE_ID });
		try {
			project.create(description, null);
			project.open(null);
			DefaultLocalSessionCreationOperation operation = new DefaultLocalSessionCreationOperation(
					URI.createPlatformResourceURI(project.getName() + "/" + REPRESENTATIONS_FILE_NAME, true), //$NON-NLS-1$
					new NullProgressMonitor());
			operation.execute();
			SessionUIManager.INSTANCE.getOrCreateUISession(operation.getCreatedSession()).open();
		} catch (CoreException e) {
			SiriusPlugin.getDefault().getLog().log(e.getStatus());
			page.setErrorMessage(e.getMessage());
			return false;
		}
		selectAndReveal(project);
		return true;
	}
}
