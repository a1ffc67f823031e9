/* Stand-in for Sirius' AnalysisResourceItem (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.api.views.common.item;

import org.eclipse.sirius.common.ui.tools.api.view.common.item.ItemDecorator;
/** An item of the Model Explorer. */
public interface AnalysisResourceItem extends CommonSessionItem, ItemDecorator {
}
