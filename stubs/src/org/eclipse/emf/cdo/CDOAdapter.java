/* Stand-in for CDO's CDOAdapter (CDO is not served by any registry). */
package org.eclipse.emf.cdo;

import org.eclipse.emf.common.notify.Adapter;

/** An adapter that also hears of the changes made by other sessions. */
public interface CDOAdapter extends Adapter {
}
