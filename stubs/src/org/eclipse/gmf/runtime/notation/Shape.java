/* Stand-in for GMF's notation Shape (GMF is not served by any registry). */
package org.eclipse.gmf.runtime.notation;

/** The notation of a node shown as a shape. */
public interface Shape extends View {
}
