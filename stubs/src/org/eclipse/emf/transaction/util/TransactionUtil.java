/* Stand-in for EMF Transaction's TransactionUtil (not served by any registry). */
package org.eclipse.emf.transaction.util;

import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/** Finds the editing domain of model elements. */
public final class TransactionUtil {

	private TransactionUtil() {
	}

	/** Returns the editing domain of an object, resource or resource set, or null. */
	public static TransactionalEditingDomain getEditingDomain(Object object) {
		EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(object);
		return domain instanceof TransactionalEditingDomain ? (TransactionalEditingDomain) domain : null;
	}
}
