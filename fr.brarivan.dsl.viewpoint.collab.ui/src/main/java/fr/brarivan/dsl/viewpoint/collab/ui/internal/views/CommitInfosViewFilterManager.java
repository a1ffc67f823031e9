/*
 * Manages which contributed filters apply to a commit history tree viewer, and stores the user's
 * choice in the collab preferences. Providers are added first. Then initViewerFilters builds the
 * id-to-descriptor map and picks the active set, either from the stored preference or from each
 * descriptor's default. The dialog entry point saves a new choice and, while filtering is on,
 * rebuilds the viewer filters: the viewer's original filters come first, then one wrapped filter
 * per active descriptor. activateFilter and deactivateFilter switch whether those filters are on
 * the viewer at all.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.commit.info.CDOCommitInfoChange;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.views.ICommitHistoryTreeViewerFiltersProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.navigator.ICommonFilterDescriptor;
import org.osgi.service.prefs.BackingStoreException;

public class CommitInfosViewFilterManager {

	/**
	 * Separator of the stored id list; the stored value starts and ends with it, so ids a and b
	 * are stored as ":a:b:".
	 */
	private static final String DELIM = ":";

	/**
	 * Starts false, so no contributed filter is applied to the viewer until activateFilter is
	 * called.
	 */
	private boolean isFilterActive;

	/**
	 * Filters the viewer had when this manager was built; every rebuild puts them back ahead of
	 * the contributed ones.
	 */
	private List<ViewerFilter> initialFilters;

	private List<ICommitHistoryTreeViewerFiltersProvider> filtersProviders;

	private TreeViewer treeViewer;

	/**
	 * Receives this manager at construction and is disposed together with it in dispose.
	 */
	private CommitHistoryFiltersProviderRegistryListener registryListener;

	/**
	 * Null until initViewerFilters; later replaced in place, not reassigned, when the dialog is
	 * confirmed.
	 */
	private Collection<ICommonFilterDescriptor> activeFilterDescriptors;

	/**
	 * Descriptors of all providers keyed by id; also null until initViewerFilters has run.
	 */
	private Map<String, ICommonFilterDescriptor> availableFilters;

	public CommitInfosViewFilterManager(TreeViewer treeViewer) {

		this.treeViewer = treeViewer;

		// Captured once here, so filters set on the viewer afterwards are not part of this list.
		this.initialFilters = Arrays.asList(this.treeViewer.getFilters());

		this.filtersProviders = new ArrayList<>();

		this.registryListener = new CommitHistoryFiltersProviderRegistryListener(this);

	}

	/**
	 * Shows the dialog over every available descriptor with the current ones preselected. On OK
	 * the choice is saved before it is applied. Requires initViewerFilters to have run, since both
	 * collections passed to the dialog start null.
	 */
	public void openFilterSelectionDialogAndRefreshFilter() {
		CommitHistoryViewFilterSelectionDialog dialog = new CommitHistoryViewFilterSelectionDialog(
				treeViewer.getControl().getShell(), availableFilters, activeFilterDescriptors);

		if (dialog.open() == Window.OK) {
			List<ICommonFilterDescriptor> newActiveFilterDescriptors = dialog.getActiveFiltersDesc();
			persistActiveFilters(newActiveFilterDescriptors);
			updateActiveFilterAndViewer(newActiveFilterDescriptors);
		}

	}

	/**
	 * Must run after the providers are added and before the dialog or activation. The available
	 * map is built first because the active set is looked up in it by id.
	 */
	public void initViewerFilters() {
		this.availableFilters = collectAvailableFiltersDescriptors();
		this.activeFilterDescriptors = collectActiveFilters();

	}

	public void addFilterProvider(ICommitHistoryTreeViewerFiltersProvider contribution) {
		filtersProviders.add(contribution);
	}

	/**
	 * resetFilters removes every filter from the viewer, the initial ones included; activateFilter
	 * later restores them together with the contributed ones.
	 */
	public void deactivateFilter() {
		if (isFilterActive) {
			this.isFilterActive = false;
			treeViewer.resetFilters();
		}
	}

	/**
	 * The flag keeps repeated calls from rebuilding the filter array while it is already applied.
	 */
	public void activateFilter() {
		if (!isFilterActive) {
			this.isFilterActive = true;
			updateViewerFilters();
		}
	}

	/**
	 * Replaces the active set in place. The viewer changes only while filtering is on; otherwise
	 * the new set takes effect at the next activateFilter.
	 */
	private void updateActiveFilterAndViewer(List<ICommonFilterDescriptor> newActiveFilterDescriptors) {
		this.activeFilterDescriptors.clear();
		this.activeFilterDescriptors.addAll(newActiveFilterDescriptors);

		if (isFilterActive) {
			updateViewerFilters();
		}
	}

	/**
	 * Rebuilds the whole filter array in a fixed order: initial filters, then contributed filters
	 * in the order of the active descriptors. Descriptors for which no filter comes back are
	 * skipped.
	 */
	private void updateViewerFilters() {
		List<ViewerFilter> filters = new ArrayList<>();
		// initial filters are always applied first
		filters.addAll(this.initialFilters);

		List<ViewerFilter> activeViewerFilters = this.activeFilterDescriptors.stream()
				// get viewerfilter from each filters provider
				.map(desc -> getViewerFilterFromDesc(desc))
				// keep only present viewer filters
				.filter(Optional::isPresent)
				// retrieve present viewer filters
				.map(Optional::get)
				// collect viewer filters
				.collect(Collectors.toList());

		filters.addAll(activeViewerFilters);
		this.treeViewer.setFilters(filters.toArray(new ViewerFilter[0]));
	}

	/**
	 * Writes the ids as a DELIM-framed list: ids a and b give ":a:b:", and an empty choice gives
	 * ":". That ":" reads back as no active filter, not as no preference. The instance node is
	 * flushed right away so the choice outlives the session.
	 */
	private void persistActiveFilters(List<ICommonFilterDescriptor> newActiveFilterDescriptors) {
		StringBuilder activatedFiltersPreferenceValue = new StringBuilder(DELIM);
		for (ICommonFilterDescriptor filterDescriptor : newActiveFilterDescriptors) {
			activatedFiltersPreferenceValue.append(filterDescriptor.getId()).append(DELIM);
		}

		CDOSiriusActivator.getDefault().putCollabPreference(
				CDOSiriusPreferenceKeys.PREF_COMMIT_INFO_VIEW_FILTER_ACTIVATION,
				activatedFiltersPreferenceValue.toString());
		flushPreferences(InstanceScope.INSTANCE.getNode(CDOSiriusActivator.PLUGIN_ID));

	}

	/**
	 * A failed flush is logged rather than thrown, so the caller goes on to apply the new filters
	 * anyway.
	 */
	private static void flushPreferences(IEclipsePreferences prefs) {
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			// Failed flushing the preferences, log the error
			IStatus status = new Status(IStatus.ERROR, CDOSiriusUIActivator.ID,
					Messages.CommitInfosViewFilterManager_problemSavingPreferences, e);
			CDOSiriusUIActivator.getDefault().getLog().log(status);
		}
	}

	/**
	 * A stored preference wins even when it names no filter, and ids with no available descriptor
	 * are dropped. Only when nothing is stored are the descriptors marked active by default used.
	 */
	private Collection<ICommonFilterDescriptor> collectActiveFilters() {

		Optional<Collection<String>> optionalActiveFiltersFromPreference = getActiveFiltersFromPreference();
		if (optionalActiveFiltersFromPreference.isPresent()) {
			return optionalActiveFiltersFromPreference.get().stream()
					.map(id -> availableFilters.get(id)).filter(Objects::nonNull).collect(Collectors.toList());
		}

		return availableFilters.values().stream()
				// keep only filter active by default
				.filter(ICommonFilterDescriptor::isActiveByDefault)
				// collect filters
				.collect(Collectors.toList());
	}

	/**
	 * Splitting ":a:b:" yields an empty leading token, then a and b; empty tokens are skipped,
	 * giving [a, b]. A missing preference gives an empty Optional, while a present but empty one
	 * gives an empty list.
	 */
	private Optional<Collection<String>> getActiveFiltersFromPreference() {
		List<String> prefFilterIds = null;

		String activatedFiltersPreferenceValue = CDOSiriusActivator.getDefault()
				.getCollabPreference(CDOSiriusPreferenceKeys.PREF_COMMIT_INFO_VIEW_FILTER_ACTIVATION, null);
		if (activatedFiltersPreferenceValue != null) {
			prefFilterIds = new ArrayList<>();
			String[] activeFilterIds = activatedFiltersPreferenceValue.split(DELIM);
			for (String activeFilterId : activeFilterIds) {
				if (!activeFilterId.isEmpty()) {
					prefFilterIds.add(activeFilterId);
				}
			}
		}
		return Optional.ofNullable(prefFilterIds);
	}

	/**
	 * Only the mapping function of the first registered provider is applied. Its result is wrapped
	 * so the filter sees commit changes unwrapped. The Optional is empty only when no provider is
	 * registered.
	 */
	private Optional<? extends ViewerFilter> getViewerFilterFromDesc(ICommonFilterDescriptor descriptor) {
		return filtersProviders.stream()
				// get provider mapping function
				.map(ICommitHistoryTreeViewerFiltersProvider::getDescriptorToFilterMappingFunction)
				// apply the mapping function for each descriptor
				.map(f -> f.apply(descriptor))
				// wrap viewerfilter by ViewerFilterDelegate
				.map(viewerFilter -> new ViewerFilterDelegate(viewerFilter)).findFirst();
	}

	/**
	 * Collectors.toMap throws IllegalStateException when two descriptors share an id.
	 */
	private Map<String, ICommonFilterDescriptor> collectAvailableFiltersDescriptors() {
		return filtersProviders.stream()
				// collect filterdescritor from all providers
				.flatMap(provider -> provider.getAvailableViewerFiltersDescriptors().stream())
				// collect filters as Map<id,descriptor>
				.collect(Collectors.toMap(desc -> desc.getId(), desc -> desc));
	}

	/**
	 * Disposes each provider and the registry listener and drops every reference, so the manager
	 * cannot be used afterwards.
	 */
	public void dispose() {
		this.treeViewer = null;
		this.initialFilters = null;

		this.filtersProviders.forEach(provider -> provider.dispose());
		this.filtersProviders = null;

		this.activeFilterDescriptors = null;
		this.availableFilters = null;

		this.registryListener.dispose();
	}

	/**
	 * Lets a provider filter written for model objects run on the commit tree. A commit change
	 * element is replaced by its CDO object before the call; any other element is passed on
	 * unchanged.
	 */
	public class ViewerFilterDelegate extends ViewerFilter {

		private ViewerFilter delegate;

		ViewerFilterDelegate(ViewerFilter delegate) {
			super();
			this.delegate = delegate;
		}

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			Object concreteElement = element;
			if (element instanceof CDOCommitInfoChange) {
				concreteElement = ((CDOCommitInfoChange) element).getCdoObject();
			}
			return delegate.select(viewer, parentElement, concreteElement);
		}

		public ViewerFilter getDelegatedViewerFilter() {
			return this.delegate;
		}
	}

	/**
	 * Read-only view over the live collection, so later dialog choices show through it.
	 */
	public Collection<ICommonFilterDescriptor> getActiveFilterDescriptors() {
		return Collections.unmodifiableCollection(activeFilterDescriptors);
	}

	/**
	 * Read-only view over the live id map.
	 */
	public Map<String, ICommonFilterDescriptor> getAvailableFilters() {
		return Collections.unmodifiableMap(availableFilters);
	}
}
