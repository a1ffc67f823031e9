/* Stand-in for GEF's EditPolicy (GEF is not served by any registry). */
package org.eclipse.gef;

/** A piece of an edit part's behaviour. */
public interface EditPolicy {
}
