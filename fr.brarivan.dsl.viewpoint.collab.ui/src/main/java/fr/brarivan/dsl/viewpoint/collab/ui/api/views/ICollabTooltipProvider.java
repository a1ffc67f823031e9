package fr.brarivan.dsl.viewpoint.collab.ui.api.views;

import org.eclipse.emf.ecore.EObject;

/**
 * Implementations supply collaboration-specific tooltip text for model elements.
 */
public interface ICollabTooltipProvider {

	/**
	 * Provides a collaborative tooltip associated to an object
	 * 
	 * @param element
	 *            the object to provide tooltip for
	 * @return the tooltip or <code>null</code> if not found or not relevant
	 */
	public String getCollabToolTipText(EObject element);
}
