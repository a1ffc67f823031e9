/* Stand-in for Sirius' DRepresentationDescriptor (Sirius is not served by any registry). */
package org.eclipse.sirius.viewpoint;

/** Describes a representation: its name, the representation and its semantic target. */
public interface DRepresentationDescriptor extends DSemanticDecorator {

	/** Returns the name of the representation. */
	String getName();

	/** Sets the name of the representation. */
	void setName(String name);

	/** Returns the described representation. */
	DRepresentation getRepresentation();

	/** Sets the described representation. */
	void setRepresentation(DRepresentation representation);

	/** Returns the description of the representation; none here (the stand-in models no viewpoint specification). */
	default org.eclipse.sirius.viewpoint.description.RepresentationDescription getDescription() {
		return null;
	}
}
