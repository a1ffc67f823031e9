/* Stand-in for Sirius' SiriusCommonLabelProvider (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.internal.views.common.navigator;

import org.eclipse.sirius.ui.tools.internal.views.modelexplorer.ModelExplorerLabelProvider;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;

/** The labels of the Model Explorer, as a common navigator label provider. */
public class SiriusCommonLabelProvider extends ModelExplorerLabelProvider implements ICommonLabelProvider {

	@Override
	public void init(ICommonContentExtensionSite config) {
	}

	@Override
	public void restoreState(IMemento memento) {
	}

	@Override
	public void saveState(IMemento memento) {
	}

	@Override
	public String getDescription(Object element) {
		return getText(element);
	}
}
