/* Stand-in for Sirius' IAddModelDependencyWizard (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.api.actions.analysis;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.sirius.business.api.session.Session;

/** A wizard that adds a model to sessions. */
public interface IAddModelDependencyWizard extends IWizard {

	/** Tells whether the wizard applies to the sessions. */
	boolean canApply(Collection<Session> sessions);

	/** Gives the sessions the model is added to. */
	void setSessions(List<Session> sessions);

	/** Returns the title of the wizard. */
	String getWizardTitle();
}
