/* Stand-in for Sirius' ViewpointItem (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.api.views.common.item;


/** An item of the Model Explorer. */
public interface ViewpointItem extends CommonSessionItem {
}
