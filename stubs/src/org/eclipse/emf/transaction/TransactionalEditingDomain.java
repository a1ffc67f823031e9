/* Stand-in for EMF Transaction's TransactionalEditingDomain (not served by any registry). */
package org.eclipse.emf.transaction;

import org.eclipse.emf.edit.domain.EditingDomain;

/** An editing domain whose changes run as commands on its command stack. */
public interface TransactionalEditingDomain extends EditingDomain {
}
