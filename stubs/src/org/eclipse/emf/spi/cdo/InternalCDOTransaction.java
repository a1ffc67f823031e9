/* Stand-in for CDO's InternalCDOTransaction (CDO is not served by any registry). */
package org.eclipse.emf.spi.cdo;

import org.eclipse.emf.cdo.transaction.CDOTransaction;

/** The implementation side of a transaction. */
public interface InternalCDOTransaction extends CDOTransaction {
}
