/* Stand-in for Sirius' DRepresentationChangeListener (Sirius is not served by any registry). */
package org.eclipse.sirius.business.internal.representation;

/** Keeps the representations' display state up to date. */
public final class DRepresentationChangeListener {

	private DRepresentationChangeListener() {
	}

	/** The cached answer "this element leads to no sub-representation". */
	public static final class NoSubDecorationDescriptor {
	}
}
