/* Stand-in for Sirius' ProjectDependenciesItemImpl (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views.common.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.tools.api.views.common.item.ProjectDependenciesItem;

/** The "Project Dependencies" item of a modeling project: the session's resources outside the project. */
public class ProjectDependenciesItemImpl extends AbstractFolderItem implements ProjectDependenciesItem {

	/** The label of the item. */
	public static final String TEXT = "Project Dependencies"; //$NON-NLS-1$

	/** Creates the item. */
	public ProjectDependenciesItemImpl(Session session, IProject project) {
		super(session, project);
	}

	@Override
	public String getText() {
		return TEXT;
	}

	@Override
	public Collection<?> getChildren() {
		List<Object> children = new ArrayList<>();
		String projectName = ((IProject) parent).getName();
		for (Resource resource : session.getSemanticResources()) {
			if (!resource.getURI().isPlatformResource() || !projectName.equals(resource.getURI().segment(1))) {
				children.add(resource);
			}
		}
		return children;
	}

	@Override
	public boolean equals(Object object) {
		return object instanceof ProjectDependenciesItemImpl && ((ProjectDependenciesItemImpl) object).parent.equals(parent);
	}

	@Override
	public int hashCode() {
		return parent.hashCode();
	}
}
