/*
 * Presents several selection providers as one. Listeners are added to and removed from every
 * delegate, while reading or setting the selection goes only to the provider chosen by setActive.
 * setActive must therefore be called before getSelection or setSelection.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import java.util.Collection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;

public class DelegateISelectionProvider implements ISelectionProvider {

	Collection<ISelectionProvider> delegates;

	ISelectionProvider active;

	public DelegateISelectionProvider(Collection<ISelectionProvider> delegates) {
		super();
		this.delegates = delegates;
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		delegates.stream().forEach(d -> d.addSelectionChangedListener(listener));
	}

	@Override
	public ISelection getSelection() {
		return active.getSelection();
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		delegates.stream().forEach(d -> d.removeSelectionChangedListener(listener));
	}

	@Override
	public void setSelection(ISelection selection) {
		active.setSelection(selection);
	}

	/**
	 * Listeners need no moving on a switch, since they were already registered on every delegate.
	 */
	public void setActive(ISelectionProvider active) {
		this.active = active;
	}
}
