/* Stand-in for Sirius' ResourcesFolderItem (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.tools.api.views.common.item;


/** An item of the Model Explorer. */
public interface ResourcesFolderItem extends CommonSessionItem {
}
