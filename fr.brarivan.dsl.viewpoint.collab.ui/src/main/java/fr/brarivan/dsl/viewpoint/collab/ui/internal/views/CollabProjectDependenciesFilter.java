/*
 * Hides CDO resources, given directly or wrapped in an AnalysisResourceItem, when their parent
 * element is a ProjectDependenciesItem; every other element passes. The parent may come as a
 * TreePath, in which case its last segment is checked.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.sirius.ui.tools.api.views.common.item.AnalysisResourceItem;
import org.eclipse.sirius.ui.tools.api.views.common.item.ProjectDependenciesItem;

/**
 * Collab filter to remove CDO resources from the project dependencies node in Model Explorer
 *
 */
public class CollabProjectDependenciesFilter extends ViewerFilter {
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        boolean result = true;

        // Null for anything that is neither a CDOResource nor an item wrapping one, which keeps
        // the element visible.
        CDOResource res = extractCDOResource(element);

        if (res != null) {
            ProjectDependenciesItem pdi = extractProjectDependenciesItem(parentElement);

            if (pdi != null) {
                // do not display resources under project.dependencies 
                result = false;
            }
        }
        return result;
    }

    private CDOResource extractCDOResource(Object element) {
        CDOResource res = null;
        if (element instanceof CDOResource) {
            res = (CDOResource) element;
        } else if (element instanceof AnalysisResourceItem
                && ((AnalysisResourceItem) element).getWrappedObject() instanceof CDOResource) {
            res = (CDOResource) ((AnalysisResourceItem) element).getWrappedObject();
        }
        return res;
    }

    /**
     * Tree viewers may hand the parent as a TreePath; its last segment is the direct parent node.
     */
    private ProjectDependenciesItem extractProjectDependenciesItem(Object parent) {
        Object parentElement = parent;
        if (parentElement instanceof TreePath) {
            parentElement = ((TreePath) parentElement).getLastSegment();
        }
        if (parentElement instanceof ProjectDependenciesItem) {
            return (ProjectDependenciesItem) parentElement;
        }
        return null;
    }
}
