/* Stand-in for CDO's CDODeltaNotification (CDO is not served by any registry). */
package org.eclipse.emf.cdo;

import org.eclipse.emf.common.notify.Notification;

/** A notification of a change made by another session. */
public interface CDODeltaNotification extends Notification {
}
