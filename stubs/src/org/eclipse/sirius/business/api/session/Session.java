/* Stand-in for Sirius' Session (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.session;

/** A modeling session: an analysis (.aird) and its semantic resources. */
public interface Session {
}
