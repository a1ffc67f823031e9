/* Stand-in for GEF's EditPart (GEF is not served by any registry). */
package org.eclipse.gef;

/** The controller of a model element shown in a graphical viewer. */
public interface EditPart {

	/** Tells whether the edit part is active. */
	boolean isActive();

	/** Returns the edit policy of the role. */
	EditPolicy getEditPolicy(Object role);

	/** Removes the edit policy of the role. */
	void removeEditPolicy(Object role);
}
