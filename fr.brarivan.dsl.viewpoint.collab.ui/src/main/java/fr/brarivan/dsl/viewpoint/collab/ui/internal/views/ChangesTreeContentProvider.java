/*
 * Turns a list of commit infos into the elements of a changes viewer, computing them off the UI
 * thread. inputChanged releases the previous changes provider, cancels any unfinished computation
 * and submits a ComputeChangesCallable to a lazily created single-thread executor; the callable
 * stores its new provider in the shared provider field. getElements polls the resulting future and
 * shows a pending message, then the flat changes, a tree from handleTreeView, or summary counts.
 * setCurrentCdoSession must run before inputChanged and getElements, and the maps filled by
 * handleTreeView feed getChildren and hasChildren.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.views;

import fr.brarivan.dsl.viewpoint.collab.api.commit.info.CDOCommitInfoChange;
import fr.brarivan.dsl.viewpoint.collab.api.util.Couple;
import fr.brarivan.dsl.viewpoint.collab.internal.commit.info.CDOCommitInfoChangesProvider;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.internal.cdo.view.CDOViewImpl;
import org.eclipse.emf.spi.cdo.InternalCDOTransaction;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.swt.widgets.Display;

/**
 * ChangesTreeContentProvider, the ContentProvider provides tree of CDOCommitInfoChange from list of CDOCommitInfo and
 * a CDOSession.
 * 
 *
 */
public class ChangesTreeContentProvider implements ITreeContentProvider {
    /**
     * Runs on the executor thread and returns the three summary lines paired with the set of
     * changes.
     */
    private class ComputeChangesCallable implements Callable<Couple<Set<String>, Set<CDOCommitInfoChange>>> {

        private CDOCommitInfoChangesProvider provider;

        private CDOSession currentCdoSession;

        private Object newInput;

        /**
         * Captured when inputChanged submits the task, so a later setComputeModifiedRepresentation
         * call only affects the next input.
         */
        private boolean computeRepresentations;

        ComputeChangesCallable(CDOCommitInfoChangesProvider provider, CDOSession currentCdoSession,
                Object newInput, boolean computeRepresentations) {
            this.provider = provider;
            this.currentCdoSession = currentCdoSession;
            this.newInput = newInput;
            this.computeRepresentations = computeRepresentations;
        }

        @Override
        public Couple<Set<String>, Set<CDOCommitInfoChange>> call() throws Exception {
            // The input must be a List of commit infos; any other input fails this cast, and the
            // resulting ExecutionException is logged by getElements.
            @SuppressWarnings("unchecked")
            List<CDOCommitInfo> cdoCommitInfos = (List<CDOCommitInfo>) newInput;
            // Expands each MultiCDOCommitInfo into its sub commit infos so the provider only sees
            // single commits; for example [a, multi(b, c)] becomes [a, b, c].
            List<CDOCommitInfo> flatCdoCommitInfos = cdoCommitInfos.stream().flatMap(c -> {
                if (c instanceof MultiCDOCommitInfo) {
                    return ((MultiCDOCommitInfo) c).getSubCDOCommitInfo().stream();
                }
                return Stream.of(c);
            }).collect(Collectors.toList());
            // Also handed to the content provider, whose inputChanged and dispose release it.
            provider = ChangesTreeContentProvider.this.provider = new CDOCommitInfoChangesProvider(flatCdoCommitInfos,
                    currentCdoSession);
            Set<CDOCommitInfoChange> changes = provider.getChanges(computeRepresentations);

            // Insertion order fixes the display order new, modified, deleted; the three prefixes
            // differ, so the set always holds three lines.
            Set<String> details = new LinkedHashSet<String>();
            details.add(new StringBuilder("New objects: ").append(provider.getObjectsAttached()).toString());
            details.add(new StringBuilder("Modified objects: ").append(provider.getObjectsChanged()).toString());
            details.add(new StringBuilder("Deleted objects: ").append(provider.getObjectsDetached()).toString());
            return new Couple<Set<String>, Set<CDOCommitInfoChange>>(details, changes);
        }
    }

    private CDOSession currentCdoSession;

    private CDOCommitInfoChangesProvider provider;

    private boolean computeRepresentations;

    /**
     * Tree structure data, the changes with children (cdo object representation) (the parent must be in the tree).
     */
    private Map<CDOID, Set<CDOID>> cdoCommitInfoChangeChildren = new HashMap<>();

    /**
     * Tree structure data, all changes accessible by cdoid (cdo object representation).
     */
    private Map<CDOID, CDOCommitInfoChange> cdoIDToCDOCommitInfoChange = new HashMap<>();

    private boolean treeView;

    /**
     * Single-threaded, so an UpdateTreeViewerRunnable submitted by getElements queues behind the
     * running computation and runs only after that task finishes.
     */
    private ExecutorService executor;

    /**
     * Null until the first inputChanged; getElements dereferences it, so inputChanged must come
     * first.
     */
    private Future<Couple<Set<String>, Set<CDOCommitInfoChange>>> currentComputeChangesFuture;

    private TreeViewer treeViewer;

    public ChangesTreeContentProvider(TreeViewer treeViewer) {
        this.treeViewer = treeViewer;
    }

    /**
     * Returns the changes computed in a separate thread: as a flat list in table view, or through
     * {@link #handleTreeView(Set)} in tree view. While the computation isn't finished, a pending message is returned and
     * a refresh of the viewer is scheduled.
     */
    public Object[] getElements(Object inputElement) {
        Object[] value = new Object[0];

        // A closed session gives an empty array without touching the future.
        if (!currentCdoSession.isClosed()) {
            // If the computation time is too long display a message and start a thread to update the viewer
            if (!currentComputeChangesFuture.isDone()) {
                // Each call made while pending queues another refresh; that refresh calls
                // getElements again once the computation has ended.
                executor.submit(new UpdateTreeViewerRunnable(treeViewer));
                value = new String[] {Messages.ChangesTreeContentProvider_changeSLookupPendingMessage };
            } else if (!currentComputeChangesFuture.isCancelled()) {
                try {
                    Set<CDOCommitInfoChange> changes = currentComputeChangesFuture.get().getValue();
                    // Non-empty input with no changes shows the detail lines with the object
                    // counts instead of an empty viewer; empty input simply gives no elements.
                    if (changes.isEmpty() && inputElement instanceof List && !((List<?>) inputElement).isEmpty()) {
                        value = currentComputeChangesFuture.get().getKey().toArray();
                    } else {
                        if (!treeView) {
                            value = changes.toArray();
                        } else {
                            value = handleTreeView(changes);
                        }
                    }
                } catch (InterruptedException | ExecutionException e) {
                    CDOSiriusUIActivator.getDefault().getLog().log(
                            new Status(Status.WARNING, CDOSiriusUIActivator.ID,
                                    Messages.ChangesTreeContentProvider_changesListComputationError, e));
                }
            }
        }

        return value;
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Releases the provider built for the previous input; the callable submitted below creates
        // the next one.
        if (provider != null) {
            provider.dispose();
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        // Interrupts an unfinished computation for the old input; the field is then replaced, so
        // getElements reads only the new future.
        if (currentComputeChangesFuture != null && !currentComputeChangesFuture.isDone()) {
            currentComputeChangesFuture.cancel(true);
        }
        // The provider passed here is overwritten inside call, which builds its own provider from
        // the new input.
        ComputeChangesCallable computeChangesCallable = new ComputeChangesCallable(provider, currentCdoSession,
                newInput, computeRepresentations);
        currentComputeChangesFuture = executor.submit(computeChangesCallable);
        ITreeContentProvider.super.inputChanged(viewer, oldInput, newInput);
    }

    /**
     * Rebuilds both tree maps from scratch on each call and returns the root changes in HashSet
     * order. Parents come from getTreeParent; a parent without a change of its own gets an
     * UNTOUCHED placeholder, which the real change replaces if it appears later in the set.
     */
    private Object[] handleTreeView(Set<CDOCommitInfoChange> changes) {
        cdoIDToCDOCommitInfoChange.clear();
        cdoCommitInfoChangeChildren.clear();
        Set<CDOID> roots = new HashSet<>();

        for (CDOCommitInfoChange commitInfoChange : changes) {
            CDOID changeCdoid = commitInfoChange.getCdoObject().cdoID();
            CDOObject parent = Optional.ofNullable(commitInfoChange.getCdoObject()).map(c -> {
                return getTreeParent(c);
            }).filter(CDOUtil::isCDOObject).map(CDOUtil::getCDOObject).orElse(null);
            boolean hasParent = false;
            if (parent != null) {
                hasParent = true;
                CDOID parentCDOID = parent.cdoID();

                CDOCommitInfoChange parentCdoCommitInfoChange = cdoIDToCDOCommitInfoChange.get(parentCDOID);
                // the parent isn't known yet
                if (parentCdoCommitInfoChange == null) {
                    // register the parent as an untouched change and as a root
                    CDOCommitInfoChange newParentChange = new CDOCommitInfoChange(parent,
                            CDOCommitInfoChange.Kind.UNTOUCHED);
                    cdoIDToCDOCommitInfoChange.put(parentCDOID, newParentChange);
                    Set<CDOID> newSet = new HashSet<>();
                    newSet.add(changeCdoid);
                    cdoCommitInfoChangeChildren.put(parentCDOID, newSet);
                    roots.add(parentCDOID);
                } else {
                    // the parent is already known, currentChange is one of its children
                    Set<CDOID> children = cdoCommitInfoChangeChildren.get(parentCDOID);
                    if (children == null) {
                        children = new HashSet<>();
                        cdoCommitInfoChangeChildren.put(parentCDOID, children);
                    }
                    children.add(changeCdoid);
                }
            }

            // Example: change B with container A comes first, so A becomes an UNTOUCHED root with
            // children {B}; when A's own change arrives with container P, A leaves the roots, P
            // becomes a placeholder root and A's entry is replaced by the real change.
            CDOCommitInfoChange untouchedChange = cdoIDToCDOCommitInfoChange.get(changeCdoid);
            // current change was registered as a parent but has a parent itself, so it isn't a root anymore
            if (untouchedChange != null && hasParent) {
                roots.remove(changeCdoid);
            }
            // current change has no parent, so it is a root
            if (!hasParent) {
                roots.add(changeCdoid);
            }
            // Overwrites any placeholder so that lookups from getChildren return the real change.
            cdoIDToCDOCommitInfoChange.put(changeCdoid, commitInfoChange);
        }
        // Second pass: a root whose eContainer already has an entry is moved under it, for example
        // a placeholder created after its container's change was recorded; this pass uses
        // eContainer even for representation descriptors.
        Iterator<CDOID> rootIterator = roots.iterator();
        while (rootIterator.hasNext()) {
            CDOID currentRootCdoid = rootIterator.next();
            CDOID parentCdoid = Optional.ofNullable(currentRootCdoid).map(id -> {
                return cdoIDToCDOCommitInfoChange.get(id);
            }).map(CDOCommitInfoChange::getCdoObject).map(EObject::eContainer).filter(CDOUtil::isCDOObject).map(
                    CDOUtil::getCDOObject).map(CDOObject::cdoID).orElse(null);
            if (parentCdoid == null || !cdoIDToCDOCommitInfoChange.containsKey(parentCdoid)) {
                // it's a true root
            } else {
                // parent in the map so update cdoCommitInfoChangeChildren
                Set<CDOID> children = cdoCommitInfoChangeChildren.get(parentCdoid);
                if (children == null) {
                    children = new HashSet<>();
                    cdoCommitInfoChangeChildren.put(parentCdoid, children);
                }
                children.add(currentRootCdoid);
                rootIterator.remove();
            }
        }

        return roots.stream().map(id -> {
            return cdoIDToCDOCommitInfoChange.get(id);
        }).toArray();
    }

    public void setCurrentCdoSession(CDOSession currentCdoSession) {
        this.currentCdoSession = currentCdoSession;
    }

    /**
     * Resolves the element to its CDOID and maps the child ids back to changes, placeholders
     * included; table view has no children.
     */
    public Object[] getChildren(Object parentElement) {
        if (treeView) {
            CDOID parentCdoid = Optional.ofNullable(parentElement).filter(CDOCommitInfoChange.class::isInstance).map(
                    p -> {
                        return ((CDOCommitInfoChange) p).getCdoObject();
                    }).map(CDOObject::cdoID).orElse(null);
            if (parentCdoid != null) {
                Set<CDOID> children = cdoCommitInfoChangeChildren.get(parentCdoid);
                if (children != null) {
                    return children.stream().map(id -> {
                        return cdoIDToCDOCommitInfoChange.get(id);
                    }).toArray();
                }
            }
        }

        return new Object[0];
    }

    public Object getParent(Object element) {
        return null;
    }

    /**
     * Mirrors getChildren: true only in tree view for a change whose id has a non-empty child set.
     */
    public boolean hasChildren(Object element) {
        if (treeView) {
            CDOID cdoid = Optional.ofNullable(element).filter(CDOCommitInfoChange.class::isInstance).map(p -> {
                return ((CDOCommitInfoChange) p).getCdoObject();
            }).map(CDOObject::cdoID).orElse(null);
            if (cdoid != null) {
                Set<CDOID> children = cdoCommitInfoChangeChildren.get(cdoid);
                if (children == null || children.isEmpty()) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public void setComputeModifiedRepresentation(boolean value) {
        computeRepresentations = value;
    }

    /**
     * Releases the current provider and tree data; shutdown lets already queued tasks run but
     * rejects new submissions, so inputChanged cannot be used after dispose.
     */
    @Override
    public void dispose() {
        if (provider != null) {
            provider.dispose();
        }
        currentCdoSession = null;
        cdoCommitInfoChangeChildren.clear();
        cdoCommitInfoChangeChildren = null;
        executor.shutdown();
        currentComputeChangesFuture = null;
        ITreeContentProvider.super.dispose();
    }

    public void setTreeView(boolean value) {
        this.treeView = value;
    }

    /**
     * A representation descriptor hangs under its target semantic element in the tree, every other
     * object under its EMF container.
     */
    private EObject getTreeParent(CDOObject cdoObject) {
        if (cdoObject instanceof DRepresentationDescriptor) {
            return ((DRepresentationDescriptor) cdoObject).getTarget();
        }
        return cdoObject.eContainer();
    }

    /**
     * Queued on the executor but does its work on the UI thread through asyncExec, and does
     * nothing if the tree has been disposed by then.
     */
    private class UpdateTreeViewerRunnable implements Runnable {

        private TreeViewer viewer;

        UpdateTreeViewerRunnable(TreeViewer viewer) {
            this.viewer = viewer;
        }

        @Override
        public void run() {
            Display.getDefault().asyncExec(() -> {
                if (!viewer.getTree().isDisposed()) {
                    // Only views whose prefetch was switched off here are switched back on in the
                    // finally block, even if the refresh throws.
                    List<CDOView> viewsToReset = new ArrayList<CDOView>();
                    try {
                        for (CDOView cdoView : currentCdoSession.getViews()) {
                            // Disable lock state prefetch on transactions while the viewer is refreshed.
                            if (cdoView instanceof InternalCDOTransaction) {
                                if (((CDOViewImpl.OptionsImpl) cdoView.options()).isLockStatePrefetchEnabled()) {
                                    viewsToReset.add(cdoView);
                                    ((CDOViewImpl.OptionsImpl) cdoView.options()).setLockStatePrefetchEnabled(false);
                                }
                            }
                        }
                        viewer.refresh();
                        viewer.expandAll();
                    } finally {
                        for (CDOView cdoView : viewsToReset) {
                            ((CDOViewImpl.OptionsImpl) cdoView.options()).setLockStatePrefetchEnabled(true);
                        }
                    }
                }
            });
        }
    }
}
