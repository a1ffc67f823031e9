/* Stand-in for Sirius' IToolTipProvider (Sirius is not served by any registry). */
package org.eclipse.sirius.ext.jface.viewers;

/** Gives the tooltip of the elements of a viewer. */
public interface IToolTipProvider {

	/** Returns the tooltip of the element, or null. */
	String getToolTipText(Object element);
}
