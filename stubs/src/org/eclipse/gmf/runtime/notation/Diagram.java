/* Stand-in for GMF's notation Diagram (GMF is not served by any registry). */
package org.eclipse.gmf.runtime.notation;

/** The notation of a whole diagram. */
public interface Diagram extends View {
}
