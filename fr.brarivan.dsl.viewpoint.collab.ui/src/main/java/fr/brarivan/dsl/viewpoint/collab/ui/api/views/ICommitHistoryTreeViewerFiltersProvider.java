package fr.brarivan.dsl.viewpoint.collab.ui.api.views;

import java.util.Collection;
import java.util.function.Function;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.navigator.ICommonFilterDescriptor;

/**
 * This interface provides additional common filters in order to filter the
 * elements of the commit history tree viewer.
 * 
 */
public interface ICommitHistoryTreeViewerFiltersProvider {
	/**
	 * @return a mapping function between {@link ICommonFilterDescriptor} and
	 *         {@link ViewerFilter}. It should be the inverse function of
	 *         {@link ICommonFilterDescriptor#createFilter()}.
	 */
	public Function<ICommonFilterDescriptor, ViewerFilter> getDescriptorToFilterMappingFunction();

	/**
	 * @return collection containing all ICommonFilterDescriptor that can be
	 *         added in the common filter tab selection.
	 */
	public Collection<ICommonFilterDescriptor> getAvailableViewerFiltersDescriptors();

	/**
	 * In case of some internal resources that are not automatically disposed.
	 */
	public void dispose();

}
