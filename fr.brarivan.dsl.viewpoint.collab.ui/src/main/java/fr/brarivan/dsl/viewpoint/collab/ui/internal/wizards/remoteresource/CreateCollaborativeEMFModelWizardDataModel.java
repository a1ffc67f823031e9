package fr.brarivan.dsl.viewpoint.collab.ui.internal.wizards.remoteresource;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

import org.eclipse.sirius.ui.tools.internal.wizards.newmodel.CreateEMFModelWizardDataModel;

/**
 * What the pages creating a remote model choose: the metamodel and root class, and the name of the
 * new resource in the repository, for a collaborative session.
 */
public class CreateCollaborativeEMFModelWizardDataModel extends CreateEMFModelWizardDataModel {

	/**
	 * Fixed at construction. The root element page reads the session from here.
	 */
	private final CollaborativeSession collaborativeSession;

	/**
	 * Null until the name field first changes. The wizard treats null as incomplete.
	 */
	private String newRemoteResourceName;

	/**
	 * Creates the data model of a session.
	 * 
	 * @param collaborativeSession
	 *            the session the new remote model is added to
	 */
	public CreateCollaborativeEMFModelWizardDataModel(CollaborativeSession collaborativeSession) {
		this.collaborativeSession = collaborativeSession;
	}

	/**
	 * Returns the session the new remote model is added to.
	 * 
	 * @return the session
	 */
	public CollaborativeSession getSelectedCollaborativeSession() {
		return collaborativeSession;
	}

	/**
	 * Returns the name of the new resource, such as "newModel.ecore".
	 * 
	 * @return the name, or null if none was entered
	 */
	public String getNewRemoteResourceName() {
		return newRemoteResourceName;
	}

	/**
	 * Sets the name of the new resource.
	 * 
	 * @param newRemoteResourceName
	 *            the name
	 */
	public void setNewRemoteResourceName(String newRemoteResourceName) {
		// Stored as given, with no trimming or check, so an empty string is kept.
		this.newRemoteResourceName = newRemoteResourceName;
	}
}
