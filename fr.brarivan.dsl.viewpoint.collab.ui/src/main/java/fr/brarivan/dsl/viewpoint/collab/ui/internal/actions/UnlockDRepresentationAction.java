/*
 * Unlock counterpart of the representation lock action. It always releases non-recursively, is
 * also a CollabContextMenuAction, and accepts any selected object that is an EObject or adapts to
 * one.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.actions;

import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.CollabContextMenuAction;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.ecore.EObject;

public class UnlockDRepresentationAction extends UnlockSemanticElementAction implements CollabContextMenuAction {

    public UnlockDRepresentationAction(String actionDesc) {
        super(actionDesc, false);
    }
    
    public UnlockDRepresentationAction(String actionDesc, List<CDOObject> selection) {
        super(actionDesc, false, selection);
    }

    @Override
    protected EObject getElementToConsiderFromSelection(Object selectedElement) {
        EObject elementToConsider = null;
        Object adaptedSelectedElement = selectedElement;
        if (adaptedSelectedElement instanceof IAdaptable) {
            adaptedSelectedElement = ((IAdaptable) adaptedSelectedElement).getAdapter(EObject.class);
        }

        if (adaptedSelectedElement instanceof EObject) {
            elementToConsider = (EObject) adaptedSelectedElement;
        }
        return elementToConsider;
    }

}
