package fr.brarivan.dsl.viewpoint.collab.ui.internal.actions;

import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.CollabContextMenuAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.Action;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.DSemanticDecorator;

/**
 * Handle the lock of the selected elements.
 * 
 */
public abstract class AbstractLockSemanticElementAction extends Action implements CollabContextMenuAction {

    /**
     * The elements that have to be locked.
     */
    protected List<CDOObject> selection;

    /**
     * Deterministe if the lock is applied only on the elements in the selection or if it is applied
     * on the selected elements and all their deepest child.
     */
    protected boolean lockRecursively;

    /**
     * Default constructor, where you can specify if you apply the lock operation only on the
     * parents object or also recursively on the objects children, thus on all the objects of the
     * tree.
     * 
     * @param actionDesc
     *            the description of this {@link Action}.
     * @param lockRecursively
     *            Deterministe if the lock is applied only on the elements in the selection or if it
     *            is applied on the selected elements and all their deepest child.
     */
    public AbstractLockSemanticElementAction(String actionDesc, boolean lockRecursively) {
        super(actionDesc);
        // Here selection stays null until setSelection is called.
        this.lockRecursively = lockRecursively;
    }

    /**
     * Alternative constructor for when the selection is not retrieved on a
     * {@link #setSelection(List)} call but provided from the beginning.
     * 
     * @param actionDesc
     *            The description of this {@link Action}.
     * @param lockRecursively
     *            Deterministe if the lock is applied only on the elements in the selection or if it
     *            is applied on the selected elements and all their deepest child.
     * @param selection
     *            The elements that have to be locked.
     * 
     */
    public AbstractLockSemanticElementAction(String actionDesc, boolean lockRecursively,
            List<CDOObject> selection) {
        super(actionDesc);
        this.lockRecursively = lockRecursively;
        // The given list is stored as is. A later setSelection call replaces it.
        this.selection = selection;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isContextMenuActionFor(Collection<Object> target) {
        // This base implementation returns false for every target; a subclass must override it to
        // be offered in the context menu.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void setSelection(List<Object> selectionToSet) {
        // Each call builds a new list, replacing the previous selection rather than adding to it.
        this.selection = new ArrayList<CDOObject>();
        Iterator<Object> iterator = selectionToSet.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            EObject eObject = getElementToConsiderFromSelection(next);
            final CDOObject cdoObject = CDOUtil.getCDOObject(eObject);
            // Only non-null CDO objects are kept, so the list can be shorter than the selection,
            // or empty.
            if (cdoObject != null) {
                this.selection.add(cdoObject);
            }
        }
    }

    /**
     * Convert the object selected in the treeviewer to the object to consider in the selection.
     * 
     * @return a {@link EObject} that represent the object to consider in the selection.
     * @param selectedElement
     *            A {@link EObject}, or an object that needs to be adapted to EObject (isntance of
     *            IAdaptable), or an element of viewpoint (a {@link DSemanticDecorator} or a
     *            {@link DRepresentationDescriptor})
     */
    protected EObject getElementToConsiderFromSelection(Object selectedElement) {
        EObject elementToConsider = null;
        Object adaptedSelectedElement = selectedElement;

        // Get the object selected
        if (adaptedSelectedElement instanceof IAdaptable) {
            // An adaptable is replaced by its EObject adapter. Without one, nothing below matches
            // and null is returned.
            adaptedSelectedElement = ((IAdaptable) adaptedSelectedElement).getAdapter(EObject.class);
        }

        if (adaptedSelectedElement instanceof EObject) {
            elementToConsider = (EObject) adaptedSelectedElement;
        }

        // These checks run after the EObject one and overwrite its result, so a decorator or
        // descriptor resolves to its target, not to itself.
        if (adaptedSelectedElement instanceof DSemanticDecorator) {
            elementToConsider = ((DSemanticDecorator) adaptedSelectedElement).getTarget();
        }

        if (adaptedSelectedElement instanceof DRepresentationDescriptor) {
            elementToConsider = ((DRepresentationDescriptor) adaptedSelectedElement).getTarget();
        }

        return elementToConsider;
    }

}
