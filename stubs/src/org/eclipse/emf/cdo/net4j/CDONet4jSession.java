/* Stand-in for CDO's CDONet4jSession (CDO is not served by any registry). */
package org.eclipse.emf.cdo.net4j;

import org.eclipse.emf.cdo.session.CDOSession;

/** A session connected over a Net4j transport. */
public interface CDONet4jSession extends CDOSession {
}
