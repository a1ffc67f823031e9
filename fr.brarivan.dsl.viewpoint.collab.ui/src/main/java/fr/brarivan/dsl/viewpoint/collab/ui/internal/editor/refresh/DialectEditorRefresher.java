package fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.internal.preferences.CDOSiriusInternalPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.internal.representation.refresh.SilentRefreshRepresentationsCommand;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.revision.delta.CDOFeatureDelta;
import org.eclipse.emf.cdo.common.revision.delta.CDORevisionDelta;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.cdo.view.CDOViewInvalidationEvent;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.DecorationEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.Shape;
import org.eclipse.net4j.util.event.IEvent;
import org.eclipse.net4j.util.event.IListener;
import org.eclipse.sirius.business.api.query.DRepresentationQuery;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionListener;
import org.eclipse.sirius.business.internal.representation.DRepresentationChangeListener;
import org.eclipse.sirius.business.internal.session.danalysis.DAnalysisSessionImpl;
import org.eclipse.sirius.common.ui.tools.api.util.EclipseUIUtil;
import org.eclipse.sirius.diagram.DDiagram;
import org.eclipse.sirius.diagram.business.api.query.EObjectQuery;
import org.eclipse.sirius.diagram.ui.business.api.query.ViewQuery;
import org.eclipse.sirius.diagram.ui.business.internal.image.refresh.WorkspaceImageFigureRefresher;
import org.eclipse.sirius.diagram.ui.internal.edit.parts.SiriusNoteEditPart;
import org.eclipse.sirius.diagram.ui.tools.api.part.IDiagramDialectGraphicalViewer;
import org.eclipse.sirius.ext.base.Option;
import org.eclipse.sirius.ext.gmf.runtime.editparts.GraphicalHelper;
import org.eclipse.sirius.ui.business.api.action.IRefreshActionListener;
import org.eclipse.sirius.ui.business.api.action.RefreshActionListenerRegistry;
import org.eclipse.sirius.ui.business.api.dialect.DialectEditor;
import org.eclipse.sirius.ui.business.api.dialect.DialectUIManager;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.sirius.ui.business.api.session.SessionEditorInput;
import org.eclipse.sirius.ui.tools.api.views.RefreshLabelImageJob;
import org.eclipse.sirius.ui.tools.internal.editor.AbstractDTreeEditor;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.DSemanticDecorator;
import org.eclipse.sirius.viewpoint.DView;
import org.eclipse.sirius.viewpoint.ViewpointPackage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * <p>
 * This class is responsible of refreshing an open dialect editor of a session according to the received
 * {@link CDOViewInvalidationEvent}s.
 * </p>
 *
 */
public class DialectEditorRefresher implements IListener, IRefreshActionListener {

	/**
	 * Delay in milliseconds before the refresh job runs. It is static, so it is shared by every
	 * refresher. The job is built once with the value current at the first event, so a later
	 * change to this field only affects refreshers whose job does not exist yet.
	 */
	private static int dialectEditorRefresherJobScheduleDelay = 150;

	/**
	 * This session for the open editor.
	 */
	private IEditingSession editingSession;

	/**
	 * The open dialect editor related to this viewpoint dialect editor.
	 */
	private DialectEditor dialectEditor;

	/**
	 * The connected view to the CDO repository server.
	 */
	private CDOView cdoView;

	/**
	 * This DialectEditorFreezer specify if the dialect editor should be invalidate and refreshed all by
	 * taking into account the cdo updates relatives to the model objects represented by the dialect editor
	 * or not.
	 */
	private DialectEditorFreezer dialectEditorFreezer;

	/**
	 * This preference determines if collaborative mode automatic refresh tends to use target and associated
	 * elements from DRepresentationElement or only target concept from {@link DSemanticDecorator}.
	 */
	private boolean useAssociatedSemanticElements;

	/**
	 * Base constructor for the refresher.
	 *
	 * @param editingSession
	 *            the editing session of the editor
	 * @param dialectEditor
	 *            the viewpoint dialect editor
	 * @param cdoView
	 *            the CDO view
	 */
	public DialectEditorRefresher(final IEditingSession editingSession, final DialectEditor dialectEditor, final CDOView cdoView) {
		this.editingSession = editingSession;
		this.dialectEditor = dialectEditor;
		this.dialectEditorFreezer = new DialectEditorFreezerImpl(this, dialectEditor);
		this.cdoView = cdoView;
		cdoView.addListener(this);
		RefreshActionListenerRegistry.INSTANCE.addListener(this);
		addViewpointsActivator();
		// The preference is read once, here. Changing it later does not affect an editor that is
		// already open; only refreshers built afterwards see the new value.
		useAssociatedSemanticElements = Platform.getPreferencesService().getBoolean(CDOSiriusActivator.PLUGIN_ID,
				CDOSiriusInternalPreferenceKeys.PREF_AUTOMATIC_REFRESH_WITH_ASSOCIATED_SEMANTIC_ELEMENTS.name(),
				Boolean.parseBoolean(CDOSiriusInternalPreferenceKeys.PREF_AUTOMATIC_REFRESH_WITH_ASSOCIATED_SEMANTIC_ELEMENTS.getInitializationDefaultValue()), null);
	}

	/**
	 * Add the adapter that is used to activate viewpoints when a viewpoint detail is referenced by an element
	 * of the DiagramElementMapping layer.
	 */
	private void addViewpointsActivator() {
		final DRepresentation dRepresentation = dialectEditor.getRepresentation();
		if (dRepresentation instanceof DDiagram) {
			final DDiagram dDiagram = (DDiagram) dRepresentation;
			viewpointsActivator = new ViewpointsActivator(editingSession.getSession(), dDiagram);
			dRepresentation.eAdapters().add(viewpointsActivator);
		}
	}

	/**
	 * This adapter is useful to activate viewpoints when a viewpoint detail is referenced by an element of
	 * the DiagramElementMapping layer.
	 */
	private ViewpointsActivator viewpointsActivator;

	/**
	 * This job refreshes the open viewpoint dialect editor with the accumulated CDOViewInvalidationEvents.
	 * It is created on the first received event and scheduled with the delay given by
	 * {@link #getDialectEditorRefresherJobScheduleDelay()}.
	 */
	private DialectEditorRefresherUiJob dialectEditorRefresherUiJob;

	/**
	 * Called when a CDOViewInvalidationEvent is received from the CDO view. <br>
	 * <br>
	 * The events are handed to a job, so that events received within the schedule delay are merged and
	 * handled by a single refresh operation.
	 * 
	 * @param event
	 *            the event received from the CDO view
	 */
	@Override
	public void notifyEvent(IEvent event) {
		if (event instanceof CDOViewInvalidationEvent) {
			CDOViewInvalidationEvent cdoViewInvalidationEvent = (CDOViewInvalidationEvent) event;
			// A single job is created lazily and reused for the editor's whole life. Events that
			// arrive before it runs are gathered and handled by one refresh instead of one refresh
			// per event.
			if (dialectEditorRefresherUiJob == null) {
				dialectEditorRefresherUiJob = new DialectEditorRefresherUiJob(this, getDialectEditorRefresherJobScheduleDelay());
			}
			dialectEditorRefresherUiJob.addEvent(cdoViewInvalidationEvent);
		}
	}

	@Override
	public void notifyRepresentationIsAboutToBeRefreshed(DRepresentation refreshedRepresentation) {
		// A refresh of this very representation unfreezes the editor. A refresh of any other
		// representation is ignored here.
		if (refreshedRepresentation != null && refreshedRepresentation.equals(dialectEditor.getRepresentation())) {
			this.dialectEditorFreezer.unfreeze();
		}
	}

	/**
	 * For each object (dirtyobjects or detached objects), check if it is needed to refresh the editor.
	 * 
	 * @param cdoViewEvents
	 *            the CDO view events launched to refresh the opened viewpoint dialect editor.
	 */
	public void refreshDialectEditor(Set<CDOViewInvalidationEvent> cdoViewEvents) {
		// dispose() sets cdoView to null, so events that are still queued after disposal end up
		// here and are dropped.
		if (cdoView == null || cdoView.isClosed()) {
			return;
		}

		// Linked sets keep the order in which the events arrived and drop objects that were
		// reported by several events. That way each object is examined only once per refresh.
		Set<EObject> allDirtyObjects = new LinkedHashSet<EObject>();
		Set<EObject> allDetachedObjects = new LinkedHashSet<EObject>();
		for (Iterator<CDOViewInvalidationEvent> iterator = cdoViewEvents.iterator(); iterator.hasNext();) {
			CDOViewInvalidationEvent invalidationEvent = iterator.next();

			allDirtyObjects.addAll(getInstances(invalidationEvent.getDirtyObjects()));
			allDetachedObjects.addAll(getInstances(invalidationEvent.getDetachedObjects()));
		}

		DRepresentation dRepresentation = dialectEditor.getRepresentation();

		boolean automaticRefresh = new DRepresentationQuery(dRepresentation).isAutoRefresh();

		Session session = editingSession.getSession();
		ECrossReferenceAdapter semanticCrossReferencer = session.getSemanticCrossReferencer();
		// Losing the representation or its semantic target leaves nothing to display, so the
		// editor is closed. Without a shell, for example when the site is gone, nothing at all is
		// done.
		if (isCurrentRepresentationOrRepresentationSemanticRootDetached(allDetachedObjects, dRepresentation)) {
			Shell parentShell = getParentShell();
			if (parentShell != null) {
				dialectEditor.getDialogFactory().editorWillBeClosedInformationDialog(parentShell);
				// Order matters here. The editor is closed first, then detached from the session,
				// and only then is the Model Explorer asked to update its decorations.
				DialectUIManager.INSTANCE.closeEditor(dialectEditor, false);
				editingSession.detachEditor(dialectEditor);
				refreshModelExplorerView();
			}
		} else {
			// The sub-diagram decorator cache is cleaned on every batch of events, even when the
			// check below finds the representation is not concerned.
			cleanSubDiagramDecoratorsCache(cdoViewEvents, allDirtyObjects, allDetachedObjects, dRepresentation);
			if (isConcernedDRepresentation(allDirtyObjects, dRepresentation, semanticCrossReferencer)
					|| isConcernedDRepresentation(allDetachedObjects, dRepresentation, semanticCrossReferencer)) {
				refreshDialectEditorWithRootElementNotDetached(allDetachedObjects, automaticRefresh);
			}
		}
		// dispose() sets this field to null. This guards against the case where disposal already
		// ran while the editor was being closed above.
		if (dialectEditor != null) {
			notifySessionListeners(allDirtyObjects);
		}
	}

	private void cleanSubDiagramDecoratorsCache(Set<CDOViewInvalidationEvent> cdoViewEvents, Set<EObject> allDirtyObjects, Set<EObject> allDetachedObjects,
			DRepresentation dRepresentation) {
		/*
		 * If a DRepresentationDescriptor is stored in allDetachedObjects, then remove all cache. This case
		 * happens when a subrepresentation is deleted.
		 */
		boolean clearUiStateSubDiagramDecoratorMarkers = false;

		// A detached descriptor or representation means a sub-representation may have been
		// deleted. Any cached decorator may then point to it, so the whole cache is dropped.
		if (allDetachedObjects.stream().anyMatch(o -> o instanceof DRepresentationDescriptor || o instanceof DRepresentation)) {
			clearUiStateSubDiagramDecoratorMarkers = true;
		} else {
			/*
			 * Or if a DRepresentationDescriptor is added into a DView. This case happens when a new
			 * subrepresentation is added.
			 */
			eventsLoop: for (CDOViewInvalidationEvent event : cdoViewEvents) {

				Map<CDOObject, CDORevisionDelta> revisionDeltas = event.getRevisionDeltas();
				for (Map.Entry<CDOObject, CDORevisionDelta> entry : revisionDeltas.entrySet()) {
					CDOObject object = entry.getKey();
					if (object instanceof DView) {
						CDORevisionDelta cdoRevisionDelta = entry.getValue();
						CDOFeatureDelta featureDelta = cdoRevisionDelta
								.getFeatureDelta(ViewpointPackage.eINSTANCE.getDView_OwnedRepresentationDescriptors());
						if (featureDelta != null) {
							clearUiStateSubDiagramDecoratorMarkers = true;
							break eventsLoop;
						}
					}
				}
			}
		}
		// When nothing structural changed, only the cached "no sub-decoration" entries are
		// removed. Those entries are computed again on the next lookup, while positive entries are
		// kept.
		if (!clearUiStateSubDiagramDecoratorMarkers) {
			for (Iterator<Map.Entry<Object, Object>> iterator = dRepresentation.getUiState().getSubDiagramDecorationDescriptors().entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry<Object, Object> next = iterator.next();
				if (next.getValue() instanceof DRepresentationChangeListener.NoSubDecorationDescriptor) {
					iterator.remove();
				}
			}
		} else {
			dRepresentation.getUiState().getSubDiagramDecorationDescriptors().clear();
		}
	}

	/**
	 * Return the shell of this viewpoint dialect editor.
	 * 
	 * @return the shell of this viewpoint dialect editor.
	 */
	private Shell getParentShell() {
		Shell parentShell = null;
		IWorkbenchPartSite site = dialectEditor.getSite();
		if (site != null) {
			parentShell = site.getShell();
		}
		return parentShell;
	}

	/**
	 * 
	 * Refresh the viewpoint dialect editor because the model resource still exists, the refresh operation is
	 * then achieved with all appropriate parameters.
	 * 
	 * @param allDetachedObjects
	 *            all detached objects
	 * @param automaticRefresh
	 *            the mode of refreshing
	 */
	private void refreshDialectEditorWithRootElementNotDetached(Set<EObject> allDetachedObjects, boolean automaticRefresh) {
		// In automatic mode the representation itself is refreshed before the editor input. That
		// way the input reset below displays data that is already up to date.
		if (automaticRefresh) {
			refreshOpenedDRepresentation();
		}
		refreshDialectEditorInput(automaticRefresh);
		// In manual mode nothing is recomputed. Instead, parts showing detached objects are
		// disabled, notes that link to deleted representations get their header refreshed, and
		// then the editor is frozen until the next refresh of this representation unfreezes it.
		if (!automaticRefresh) {
			disableEditPartsOfDetachedObjects(dialectEditor, allDetachedObjects);
			refreshDiagramNameCompartmentEditPartOfDetachedRepresentationDescriptors(dialectEditor, allDetachedObjects);
			this.dialectEditorFreezer.freeze();
		} else if (dialectEditor instanceof DiagramEditor) {
			// If we are in automatic refresh and refresh is done. Refresh
			// images service can be called.
			final DiagramEditor diagramEditor = (DiagramEditor) dialectEditor;
			// Image figures are refreshed only after the automatic refresh has run, so they read
			// the new image data.
			WorkspaceImageFigureRefresher.refreshAllEditPart(diagramEditor.getDiagramEditPart());
		}
	}

	/**
	 * Model Explorer view must be refreshed after the diagram has been closed because of detached resource.
	 */
	private void refreshModelExplorerView() {
		IViewPart view = EclipseUIUtil.getView("org.eclipse.sirius.ui.tools.views.model.explorer");
		if (view instanceof CommonNavigator) {
			CommonNavigator navigator = (CommonNavigator) view;
			final RefreshLabelImageJob refreshLockDecorationJob = new RefreshLabelImageJob(navigator.getCommonViewer(), Collections.emptyList());
			refreshLockDecorationJob.schedule();
		}
	}

	/**
	 * Check if the opened DRepresentation or its semantic root is detached or not.
	 * 
	 * @param detachedObjects
	 *            the detached objects
	 * @param dRepresentation
	 *            the opened DRepresentation
	 * @return true if the opened DRepresentation or its semantic root is detached and false in other cases
	 */
	private boolean isCurrentRepresentationOrRepresentationSemanticRootDetached(Set<EObject> detachedObjects, DRepresentation dRepresentation) {
		return isCurrentRepresentationDetached(detachedObjects, dRepresentation) || isCurrentRepresentationSemanticRootDetached(detachedObjects, dRepresentation);
	}

	/**
	 * Check if the opened DRepresentation semantic root detached or not.
	 * 
	 * @param detachedObjects
	 *            the detached objects
	 * @param dRepresentation
	 *            the opened DRepresentation
	 * @return true if the semantic root of the opened DRepresentation is detached and false in other cases
	 */
	private boolean isCurrentRepresentationSemanticRootDetached(Set<EObject> detachedObjects, DRepresentation dRepresentation) {
		if (dRepresentation instanceof DSemanticDecorator) {
			EObject target = ((DSemanticDecorator) dRepresentation).getTarget();
			// A missing target or a target that is still a proxy is handled the same way as a
			// detached target, so the editor gets closed.
			if (target == null || detachedObjects.contains(target) || target.eIsProxy()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if the opened DRepresentation is detached or not.
	 * 
	 * @param detachedObjects
	 *            the detached objects
	 * @param dRepresentation
	 *            the opened DRepresentation
	 * @return true if the opened DRepresentation is detached and false in other cases
	 */
	private boolean isCurrentRepresentationDetached(Set<EObject> detachedObjects, DRepresentation dRepresentation) {
		// A representation without a resource is also treated as detached.
		return dRepresentation == null || detachedObjects.contains(dRepresentation) || dRepresentation.eIsProxy() || dRepresentation.eResource() == null;
	}

	/**
	 * Refresh Opened DRepresentation.
	 */
	private void refreshOpenedDRepresentation() {
		final DRepresentation representation = dialectEditor.getRepresentation();
		if (representation != null) {
			final EObjectQuery eObjectQuery = new EObjectQuery(representation);
			final Session session = eObjectQuery.getSession();
			if (session != null) {
				TransactionalEditingDomain domain = session.getTransactionalEditingDomain();
				// Running the refresh through the command stack keeps the change inside a
				// transaction of the session's editing domain.
				domain.getCommandStack().execute(
						new SilentRefreshRepresentationsCommand(domain, new NullProgressMonitor(), new DRepresentation[] { representation }));
			}
		}
	}

	/**
	 * Link a cdo object to its instance.
	 * 
	 * @param cdoObjects
	 *            the set of cdo objects
	 * @return the instance of the CDO objects
	 */
	private Set<EObject> getInstances(Set<CDOObject> cdoObjects) {
		Set<EObject> instances = new LinkedHashSet<EObject>();

		for (CDOObject cdoObject : cdoObjects) {
			// Each CDO object is mapped back to the EObject the editor works with, so that set
			// membership checks compare the same instances.
			EObject instance = CDOUtil.getEObject(cdoObject);
			instances.add(instance);
		}
		return instances;
	}

	/**
	 * Notify the related session listeners.
	 * 
	 * @param objectsInChange
	 *            the objects which have been modified on the CDO server.
	 */
	private void notifySessionListeners(Set<EObject> objectsInChange) {
		Set<DRepresentation> dRepresentationInChanges = new LinkedHashSet<DRepresentation>();

		for (EObject objectInChange : objectsInChange) {
			EObjectQuery eObjectQuery = new EObjectQuery(objectInChange);
			Option<DRepresentation> dRepresentationOption = eObjectQuery.getRepresentation();
			if (dRepresentationOption.some()) {
				dRepresentationInChanges.add(dRepresentationOption.get());
			}
		}

		// Listeners are notified only when one of the changed objects belongs to the
		// representation shown in this editor.
		if (dRepresentationInChanges.contains(dialectEditor.getRepresentation())) {
			DRepresentation dRepresentation = dialectEditor.getRepresentation();
			EObjectQuery eObjectQuery = new EObjectQuery(dRepresentation);
			Session session = eObjectQuery.getSession();
			if (session instanceof DAnalysisSessionImpl) {
				DAnalysisSessionImpl dAnalysisSessionImpl = (DAnalysisSessionImpl) session;
				dAnalysisSessionImpl.notifyListeners(SessionListener.REPRESENTATION_CHANGE);
			}
		}
	}

	/**
	 * Disable edit parts to avoid any command/change to be performed on detached or missing objects.
	 * 
	 * @param openedDialectEditor
	 *            the open viewpoint dialect editor
	 * @param detachedObjects
	 *            detached objects
	 */
	@SuppressWarnings("restriction")
	private void disableEditPartsOfDetachedObjects(DialectEditor openedDialectEditor, Set<EObject> detachedObjects) {
		IDiagramDialectGraphicalViewer viewer = (IDiagramDialectGraphicalViewer) openedDialectEditor.getAdapter(GraphicalViewer.class);
		if (viewer != null) {
			for (EObject detachedObject : detachedObjects) {
				List<GraphicalEditPart> editParts = viewer.findEditPartsForElement(detachedObject, GraphicalEditPart.class);
				for (GraphicalEditPart graphicalEditPart : editParts) {
					if (graphicalEditPart.isActive()) {
						((DecorationEditPolicy) graphicalEditPart.getEditPolicy("DecorationPolicy")).refresh();
						graphicalEditPart.removeEditPolicy("PrimaryDrag Policy");
					}
				}
			}
		}
	}

	/**
	 * Refresh the diagram name compartment edit part if it is a note which references a link of a target
	 * diagram. In this case, in a changed referenced link of a target diagram, the header is not updated on
	 * the note.
	 *
	 * @param openedDialectEditor
	 *            the opened diagram editor
	 * @param detachedObjects
	 *            detached objects
	 */
	@SuppressWarnings("restriction")
	private void refreshDiagramNameCompartmentEditPartOfDetachedRepresentationDescriptors(DialectEditor openedDialectEditor, Set<EObject> detachedObjects) {
		GraphicalViewer viewer = openedDialectEditor.getAdapter(GraphicalViewer.class);
		if (viewer != null) {

			final Session session = editingSession.getSession();
			final ECrossReferenceAdapter semanticCrossReferencer = session.getSemanticCrossReferencer();

			// Only detached descriptors can be referenced by representation-link notes, so other
			// objects are skipped.
			List<DRepresentationDescriptor> representationDescriptors = detachedObjects.stream().filter(DRepresentationDescriptor.class::isInstance)
					.map(DRepresentationDescriptor.class::cast).collect(Collectors.toList());

			// For each representationDescriptor, we search the references DRepresentationLinks
			for (DRepresentationDescriptor representationDescriptor : representationDescriptors) {

				final Collection<EObject> dRepresentationDescriptorReferencers = new EObjectQuery(representationDescriptor, semanticCrossReferencer)
						.getInverseReferences(NotationPackage.Literals.VIEW__ELEMENT);

				for (EObject referencer : dRepresentationDescriptorReferencers) {
					if (isLinkNoteToRefresh(referencer, openedDialectEditor.getRepresentation())) {
						// The edit part registry is keyed by notation view. A note with no edit
						// part in this viewer is skipped.
						final Object editPart = viewer.getEditPartRegistry().get(referencer);
						if (editPart instanceof SiriusNoteEditPart) {
							((SiriusNoteEditPart) editPart).refreshDiagramNameCompartmentEditPart();
						}
					}
				}
			}
		}
	}

	private boolean isLinkNoteToRefresh(EObject eObject, DRepresentation dRepresentation) {
		// Only shapes whose diagram shows this representation are considered. Shapes found in
		// other diagrams are ignored.
		if (eObject instanceof Shape && ((Shape) eObject).getDiagram().getElement() == dRepresentation) {
			Shape shape = (Shape) eObject;
			if (new ViewQuery(shape).isRepresentationLink()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if the DRepresentation is concerned by the objects referenced in the several kind of list
	 * (dirtyObjects, detachedObjects,...).
	 * 
	 * @param objectsInChange
	 *            list of objects in change
	 * @param dRepresentation
	 *            the DRepresentation to consider
	 * @param semanticCrossReferencer
	 *            the semantic cross referencer of the session
	 * @return true if the DRepresentation is concerned by the objects, false otherwise.
	 */
	private boolean isConcernedDRepresentation(Set<EObject> objectsInChange, DRepresentation dRepresentation, ECrossReferenceAdapter semanticCrossReferencer) {
		boolean isConcernedDRepresentation = false;

		for (EObject objectInChange : objectsInChange) {
			// Changes in the shared "images" CDO resource concern every diagram, because any
			// diagram may display those images. Such a change is checked before the more costly
			// cross-reference lookups below.
			if (isObjectOfImageResource(objectInChange) && isDiagramWithSharedImage(dRepresentation)) {
				// if the object in change is part of the image resource
				// then the changed object is an image used by the diagram
				isConcernedDRepresentation = true;
				break;
			}
			EObjectQuery eObjectQuery = new EObjectQuery(objectInChange, semanticCrossReferencer);
			Option<DRepresentation> dRepresentationOption = eObjectQuery.getRepresentation();
			if (dRepresentationOption.some() && dRepresentationOption.get().equals(dRepresentation)) {
				// If an object is directly contained in the resource of the opened DRepresentation
				isConcernedDRepresentation = true;
				break;
			} else if (objectInChange instanceof DRepresentationDescriptor
					&& dRepresentation.equals(((DRepresentationDescriptor) objectInChange).getRepresentation())) {
				// If the changed object is the DRepresentationDescriptor of the opened DRepresentation
				isConcernedDRepresentation = true;
				break;
			}
			/*
			 * Look for the representation elements referencing the changed object, through their target and,
			 * if the preference is enabled, their associated semantic elements.
			 */
			Collection<EObject> referencers;
			// With the preference on, elements that only list the object among their semantic
			// elements also make the editor refresh, not only elements that target it.
			if (useAssociatedSemanticElements) {
				List<EReference> references = Arrays.asList(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET,
						ViewpointPackage.Literals.DREPRESENTATION_ELEMENT__SEMANTIC_ELEMENTS);
				referencers = eObjectQuery.getInverseReferences(new HashSet<>(references));
			} else {
				referencers = eObjectQuery.getInverseReferences(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET);
			}
			for (EObject referencer : referencers) {
				EObjectQuery referenceQuery = new EObjectQuery(referencer);
				dRepresentationOption = referenceQuery.getRepresentation();
				if (dRepresentationOption.some() && dRepresentationOption.get().equals(dRepresentation)) {
					isConcernedDRepresentation = true;
					break;
				}
			}
			/*
			 * detach of subdiagram if the note is pointing out this subdiagram
			 */
			if (objectInChange instanceof DRepresentationDescriptor) {
				final Collection<EObject> dRepresentationDescriptorReferencers = eObjectQuery.getInverseReferences(NotationPackage.Literals.VIEW__ELEMENT);
				for (EObject referencer : dRepresentationDescriptorReferencers) {
					if (isLinkNoteToRefresh(referencer, dRepresentation)) {
						isConcernedDRepresentation = true;
						break;
					}
				}
			}
		}
		return isConcernedDRepresentation;
	}

	/**
	 * Check if the concerned element is part of the image resource.
	 * 
	 * @param objectInChange
	 *            the concerned element
	 * @return true if is an image resource.
	 */
	private boolean isObjectOfImageResource(EObject objectInChange) {
		Resource resource = objectInChange.eResource();
		// The images resource is recognized only by the last segment of its URI being "images",
		// and only for CDO resources.
		boolean isObjectOfImageResource = resource instanceof CDOResource && "images".equals(resource.getURI().lastSegment());
		return isObjectOfImageResource;
	}

	/**
	 * Check that the given DRepresentation is a DDiagram.
	 * 
	 * @param dRepresentation
	 *            the DRepresentation to consider
	 * @return true is this is a diagram with shared images, false otherwise
	 */
	private boolean isDiagramWithSharedImage(DRepresentation dRepresentation) {
		boolean isDiagramWithSharedImage = dRepresentation instanceof DDiagram;
		return isDiagramWithSharedImage;
	}

	/**
	 * Refresh the editor input, because the name of the opened DRepresentation has been changed on the CDO
	 * server.
	 *
	 * @param autoRefresh
	 *            use to know if the refresh mode is on automatic or manual
	 */
	public void refreshDialectEditorInput(boolean autoRefresh) {

		// dispose() nulls this field, so a call that arrives while the editor is closing stops
		// here.
		if (dialectEditor == null) {
			// If the editor is closing and the appears code try to call this
			// code, return before NullPointerException
			return;
		}
		DRepresentation dRepresentation = dialectEditor.getRepresentation();
		// Editors that are not open in the active page keep their old input.
		if (dRepresentation != null && isOpened()) {

			IEditorInput editorInput = dialectEditor.getEditorInput();
			if (editorInput instanceof SessionEditorInput) {
				// The stored zoom and viewport values are swapped for the current ones while the
				// input is reset, so the editor reopens at its current view. They are restored
				// afterwards. For example, a stored zoom of 1.0 and a current zoom of 1.5 means
				// the reset runs with 1.5, and 1.0 is written back at the end.
				double storedZoomValue = 1.0d;
				Point storedScroll = new Point(0, 0);
				if (dialectEditor instanceof DiagramEditor) {
					DiagramEditor diagramEditor = (DiagramEditor) dialectEditor;
					if (diagramEditor.getDiagram() != null) {
						storedZoomValue = diagramEditor.getWorkspaceViewerPreferenceStore().getDouble("zoom");
						diagramEditor.getWorkspaceViewerPreferenceStore()
								.setValue("zoom", GraphicalHelper.getZoom(diagramEditor.getDiagramEditPart()));
						storedScroll.x = diagramEditor.getWorkspaceViewerPreferenceStore().getInt("viewport.x");
						storedScroll.y = diagramEditor.getWorkspaceViewerPreferenceStore().getInt("viewport.y");
						diagramEditor.getWorkspaceViewerPreferenceStore().setValue("viewport.x", GraphicalHelper.getScrollSize(diagramEditor.getDiagramEditPart()).x);
						diagramEditor.getWorkspaceViewerPreferenceStore().setValue("viewport.y", GraphicalHelper.getScrollSize(diagramEditor.getDiagramEditPart()).y);
					}
				}

				final SessionEditorInput sessionEditorInput = (SessionEditorInput) editorInput;
				IEditorInput updatedEditorInput = sessionEditorInput;
				final String representationName = dRepresentation.getName();
				// A rename on the server is detected by comparing the input name with the
				// representation name. Only then is a new input built.
				final boolean needEditorInputReset = !sessionEditorInput.getName().equals(representationName);

				if (needEditorInputReset) {
					URI newURIToUse = sessionEditorInput.getURI();
					// When no new URI can be computed, the old URI is kept and only the name
					// changes.
					Optional<URI> newURIForInput = getNewURIForInput(sessionEditorInput, dRepresentation);
					if (newURIForInput.isPresent()) {
						newURIToUse = newURIForInput.get();
					}
					updatedEditorInput = new SessionEditorInput(newURIToUse, sessionEditorInput.getRepDescUri(), representationName, sessionEditorInput.getSession());
					refreshEditor(updatedEditorInput);
				}
				/*
				 * In automatic mode, the editor is also refreshed when the input has not been reset because
				 * other changes may occur on the context diagram (semantic or graphic).
				 */
				if (autoRefresh && !needEditorInputReset) {
					refreshEditor(updatedEditorInput);
				}
				// The preference values saved above are restored even when no refresh happened.
				if (dialectEditor instanceof DiagramEditor) {
					DiagramEditor diagramEditor = (DiagramEditor) dialectEditor;
					diagramEditor.getWorkspaceViewerPreferenceStore().setValue("zoom", storedZoomValue);
					diagramEditor.getWorkspaceViewerPreferenceStore().setValue("viewport.x", storedScroll.x);
					diagramEditor.getWorkspaceViewerPreferenceStore().setValue("viewport.y", storedScroll.y);
				}
			}
		}
	}

	/**
	 * Refresh the editor because the model or name has been changed.
	 * 
	 * @param updatedEditorInput
	 *            the editor input to take into account
	 */
	private void refreshEditor(IEditorInput updatedEditorInput) {
		if (dialectEditor instanceof IReusableEditor) {
			IReusableEditor reusableEditor = (IReusableEditor) dialectEditor;
			Runnable reusableEditorInputResetter = new ReusableEditorInputResetter(reusableEditor, updatedEditorInput);
			// Setting the input has to happen on the UI thread. From any other thread the call
			// blocks until the UI thread has run it.
			if (Display.getCurrent() == null) {
				PlatformUI.getWorkbench().getDisplay().syncExec(reusableEditorInputResetter);
			} else {
				reusableEditorInputResetter.run();
			}

		}
		if (dialectEditor instanceof AbstractDTreeEditor) {
			((AbstractDTreeEditor) dialectEditor).notify(SessionListener.DIRTY);
		}
	}

	/**
	 * Check if this viewpoint dialect editor is opened or not.
	 * 
	 * @return true if this viewpoint dialect editor is opened. false in other cases.
	 */
	public boolean isOpened() {
		boolean isOpened = false;

		IWorkbenchPage activePage = EclipseUIUtil.getActivePage();

		if (activePage != null) {
			IEditorReference[] openedEditorReferences = activePage.getEditorReferences();
			for (IEditorReference openedEditorReference : openedEditorReferences) {
				// getEditor(false) does not restore editors that have not been materialized yet,
				// so such editors never count as opened.
				if (dialectEditor.equals(openedEditorReference.getEditor(false))) {
					isOpened = true;
					break;
				}
			}
		}
		return isOpened;

	}

	/**
	 * Get the URI of the opened DRepresentation on the CDO server.
	 * 
	 * @param sessionEditorInput
	 *            the current editor input
	 * @param dRepresentation
	 *            the opened DRepresentation
	 * @return a URI of the opened DRepresentation
	 */
	private Optional<URI> getNewURIForInput(SessionEditorInput sessionEditorInput, DRepresentation dRepresentation) {

		Optional<URI> newURI = Optional.empty();

		CDOObject cdoObjectDRep = CDOUtil.getCDOObject(dRepresentation);
		Resource resource = cdoObjectDRep.eResource();

		if (resource != null) {
			String newFragment = null;
			if (dRepresentation instanceof DDiagram) {
				final DDiagram dDiagram = (DDiagram) dRepresentation;
				// For diagrams the URI points to the GMF Diagram stored as custom data, not to the
				// DDiagram itself. The first Diagram found is used.
				final Collection<EObject> customData = sessionEditorInput.getSession().getServices().getCustomData("GMF_DIAGRAMS", dDiagram);
				Diagram gmfDiagram = getGMFDiagram(customData);
				if (gmfDiagram != null) {
					newFragment = resource.getURIFragment(gmfDiagram);
				}
			} else {
				newFragment = resource.getURIFragment(dRepresentation);
			}

			if (newFragment != null) {
				// The new URI is the resource URI, then "#", then the fragment of the diagram or
				// representation inside that resource.
				String newURITextual = resource.getURI() + "#" + newFragment;
				newURI = Optional.of(URI.createURI(newURITextual));
			}
		}

		return newURI;
	}

	/**
	 * Return the GMF Diagram of the current viewpoint dialect editor.
	 * 
	 * @param customData
	 *            the GMF element custom data
	 * @return the GMF Diagram
	 */
	private Diagram getGMFDiagram(Collection<EObject> customData) {
		Diagram gmfDiagram = null;
		for (EObject eObject : customData) {
			if (eObject instanceof Diagram) {
				gmfDiagram = (Diagram) eObject;
				break;
			}
		}
		return gmfDiagram;
	}

	/**
	 * Returns the open viewpoint dialect editor related to this refresher.
	 * 
	 * @return the open viewpoint dialect editor related to this refresher
	 */
	public DialectEditor getDialectEditor() {
		return this.dialectEditor;
	}

	/**
	 * Dispose some listeners which refer to this class in order to avoid memory leaks.
	 */
	public void dispose() {
		if (viewpointsActivator != null) {
			// Adapters and the cache are touched only while the view is open. After it closes,
			// objects may no longer be reachable.
			if (!cdoView.isClosed()) {
				if (dialectEditor.getRepresentation() != null) {
					dialectEditor.getRepresentation().eAdapters().remove(viewpointsActivator);
					dialectEditor.getRepresentation().getUiState().getSubDiagramDecorationDescriptors().clear();
				}
			}
			viewpointsActivator = null;
		}
		// The registry holds this listener until it is removed here. Fields are then cleared so
		// that late events and calls find null and return early.
		RefreshActionListenerRegistry.INSTANCE.removeListener(this);
		if (!cdoView.isClosed()) {
			cdoView.removeListener(this);
		}
		cdoView = null;
		editingSession = null;
		dialectEditor = null;
		dialectEditorFreezer = null;
	}

	public static int getDialectEditorRefresherJobScheduleDelay() {
		return dialectEditorRefresherJobScheduleDelay;
	}

	/**
	 * Set the DialectEditorRefresherJob delay.
	 * 
	 * @param newDialectEditorRefresherJobScheduleDelay
	 *            the new delay in milliseconds.
	 * 
	 * @see org.eclipse.core.runtime.jobs.Job#schedule(long delay)
	 */
	public static void setDialectEditorRefresherJobScheduleDelay(int newDialectEditorRefresherJobScheduleDelay) {
		DialectEditorRefresher.dialectEditorRefresherJobScheduleDelay = newDialectEditorRefresherJobScheduleDelay;
	}

}
