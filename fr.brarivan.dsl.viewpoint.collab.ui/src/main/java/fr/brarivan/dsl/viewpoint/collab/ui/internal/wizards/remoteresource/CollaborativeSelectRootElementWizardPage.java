/*
 * Extends the Sirius root-element page with a text field for the name of the new remote resource.
 * The field's controls are added to the page container after the superclass has built its own
 * controls. Each edit stores the name in the shared data model and checks that the repository has
 * no resource at the computed path. The result sets page completion and either clears the error or
 * shows the "already exists" error. The enclosing wizard also calls validateNewResourceLocation
 * from canFinish.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoteresource;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.ui.tools.internal.wizards.newmodel.SelectRootElementWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CollaborativeSelectRootElementWizardPage extends SelectRootElementWizardPage {

	private CreateCollaborativeEMFModelWizardDataModel dataModel;
	private Text resourceNameText;

	public CollaborativeSelectRootElementWizardPage(CreateCollaborativeEMFModelWizardDataModel dataModel) {
		super(dataModel);
		this.dataModel = dataModel;
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// container is a field inherited from the superclass, so the label and text share the
		// superclass's layout.
		createResourcePathControl(container);
	}

	private void createResourcePathControl(Composite composite) {
		Label label = new Label(composite, SWT.LEFT);
		label.setText(Messages.CollaborativeSelectRootElementWizardPage_resourcePathLabel);
		GridData labelData = new GridData();
		labelData.horizontalAlignment = GridData.FILL;
		label.setLayoutData(labelData);

		resourceNameText = new Text(composite, SWT.BORDER);
		GridData textData = new GridData();
		textData.horizontalAlignment = GridData.FILL;
		resourceNameText.setLayoutData(textData);
		resourceNameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String resourceName = ((Text) e.getSource()).getText();
				dataModel.setNewRemoteResourceName(resourceName);
				// An edit that produces an existing path marks the page incomplete, so Next and
				// Finish stay disabled until the name is changed.
				if (validateNewResourceLocation()) {
					setPageComplete(true);
					setErrorMessage(null);
					// Once the error is cleared, the page restores the superclass's normal
					// description message.
					setMessage(org.eclipse.sirius.viewpoint.provider.Messages.SelectRootElementWizardPage_description);
				} else {
					setPageComplete(false);
					setErrorMessage(Messages.CollaborativeSelectRootElementWizardPage_resourceAlreadyExistErrorMessage);
				}
			}
		});
	}

	public boolean validateNewResourceLocation() {
		String resourcePath;
		CollaborativeSession collaborativeSession = dataModel.getSelectedCollaborativeSession();
		IFile mainAirdFile = WorkspaceSynchronizer.getFile(collaborativeSession.getSessionResource());
		if (ModelingProject.hasModelingProjectNature(mainAirdFile.getProject())) {
			// The new resource is created next to the remote aird
			Optional<Resource> remoteAirdOptional = collaborativeSession.getReferencedSessionResources().stream()
					.filter(CDOResource.class::isInstance).findFirst();
			if (!remoteAirdOptional.isPresent()) {
				// Without a CDO-backed session resource there is no remote folder to place the
				// resource in, so the location counts as invalid.
				return false;
			}
			URI remoteAirdUri = remoteAirdOptional.get().getURI();
			// The text before the last occurrence of the aird's last segment gives the folder. For
			// example, path "/repo/dir/rep.aird" with segment "rep.aird" gives "/repo/dir/". With
			// the name "newModel.ecore", the result is "/repo/dir/newModel.ecore".
			String folderPath = remoteAirdUri.path().substring(0, remoteAirdUri.path().lastIndexOf(remoteAirdUri.lastSegment()));
			resourcePath = folderPath + this.dataModel.getNewRemoteResourceName();
		} else {
			// For project "P" and name "m.ecore", this builds "P/m.ecore".
			resourcePath = mainAirdFile.getProject().getName() + "/" + this.dataModel.getNewRemoteResourceName();
		}

		// The path is valid only if the session's repository transaction has no resource there.
		// getOrCreateTransaction supplies a transaction even when none is open yet.
		return !collaborativeSession.getRepositoryManager().getOrCreateTransaction(collaborativeSession).hasResource(resourcePath);
	}

	public void setResourceNameText(String text) {
		// SWT's setText fires the modify listener, so prefilling the name also stores it in the
		// data model and runs validation.
		this.resourceNameText.setText(text);
	}
}
