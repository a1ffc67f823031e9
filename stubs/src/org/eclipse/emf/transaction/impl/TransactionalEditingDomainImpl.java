/* Stand-in for EMF Transaction's TransactionalEditingDomainImpl (not served by any registry). */
package org.eclipse.emf.transaction.impl;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/** An editing domain over its own resource set, with a basic command stack. */
public class TransactionalEditingDomainImpl extends AdapterFactoryEditingDomain implements TransactionalEditingDomain {

	/** Creates a domain with a new resource set. */
	public TransactionalEditingDomainImpl() {
		super(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE), new org.eclipse.emf.workspace.impl.WorkspaceCommandStackImpl());
	}
}
