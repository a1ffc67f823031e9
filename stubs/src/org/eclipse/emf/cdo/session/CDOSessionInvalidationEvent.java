/* Stand-in for CDO's CDOSessionInvalidationEvent (CDO is not served by any registry). */
package org.eclipse.emf.cdo.session;

import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.net4j.util.event.IEvent;

/** Sent to the listeners of a session when a commit reached the repository. */
public interface CDOSessionInvalidationEvent extends IEvent, CDOCommitInfo {
}
