/*
 * Adapts the Sirius analysis-selector dialog to shared CDO sessions by showing header messages and
 * restricting buttons according to the state of the representation's semantic target. On each
 * selection it builds an ordered map of header messages (message text mapped to a JFace image key)
 * and paints up to two icon/text rows on the display thread. When the semantic-lock preference is
 * on, whether the target is locked by others or has a non-writable CDO revision decides the
 * messages and the buttons: only Cancel is created, and okPressed returns early.
 * createHeaderMessagePart must run before any updateHeaderMessages call that paints, because the
 * painting code writes into the label fields it creates. Two inner label providers render analyses
 * by URI scheme and add tooltips to the parent's table viewer.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.dialog;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.internal.session.SessionHelper;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.decorators.SharedProjectOrAirdDecorator;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.common.tools.api.util.ReflectionHelper;
import org.eclipse.sirius.common.ui.tools.api.util.EclipseUIUtil;
import org.eclipse.sirius.common.ui.tools.api.util.SWTUtil;
import org.eclipse.sirius.ui.tools.api.dialogs.AnalysisSelectorFilteredItemsSelectionDialog;
import org.eclipse.sirius.ui.tools.api.views.ViewHelper;
import org.eclipse.sirius.ui.tools.internal.views.common.SessionLabelProvider;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DSemanticDecorator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Specific version of {@link AnalysisSelectorFilteredItemsSelectionDialog} for shared (CDO) sessions.
 * 
 * Header messages are displayed depending on the selected analysis:
 * <ul>
 * <li>if the semantic target of the representation is locked by others or not writable (and the semantic
 * lock preference is activated), an error message is displayed and only the Cancel button is
 * available.</li>
 * <li>otherwise, a warning asks to save as soon as possible (when the semantic lock preference is
 * activated), and another warning is displayed if the selected analysis is not stored in a CDO
 * repository.</li>
 * </ul>
 */
public class CollabAnalysisSelectorFilteredItemsSelectionDialog extends AnalysisSelectorFilteredItemsSelectionDialog {

	/**
	 * Read once when the dialog instance is created, so changing the preference while the dialog
	 * is open has no effect on it.
	 */
	private boolean activateSemanticLock = CDOSiriusActivator.getDefault().getBooleanCollabPreference(
			CDOSiriusPreferenceKeys.PREF_LOCK_SEMANTIC_TARGET_AT_REPRESENTATION_LOCATION_CHANGE);

	/**
	 * Lock checks and header messages apply only when this is a DSemanticDecorator; otherwise the
	 * header stays empty.
	 */
	private DRepresentation representation;

	/**
	 * First header row, created in createHeaderMessagePart and always present once the header part
	 * exists.
	 */
	private Label messageImageLabel1;

	private Label messageLabel1;

	/**
	 * Second header row; stays null unless the lock preference is on and the action is allowed,
	 * which the painting code checks before using it.
	 */
	private Label messageImageLabel2;

	private Label messageLabel2;

	/**
	 * Constructor.
	 * 
	 * @param shell
	 *            the parent shell.
	 * @param bestCandidate
	 * @param allAnalysis
	 *            a collection of {@link DAnalysis}
	 * @param bestCandidates
	 * @param representation
	 *            The representation being created.
	 * @param allowCancel
	 *            Allow the user to cancel the representation creation.
	 */
	public CollabAnalysisSelectorFilteredItemsSelectionDialog(Shell shell, DAnalysis bestCandidate,
			Collection<DAnalysis> allAnalysis, List<DAnalysis> bestCandidates,
			DRepresentation representation, boolean allowCancel) {
		super(shell, bestCandidate, allAnalysis, bestCandidates, allowCancel);
		this.representation = representation;
		// The details pane gets the full decoded URI (isDetailsItem true), while the location list
		// uses the shorter location label from getLocationLabelProvider.
		this.setDetailsLabelProvider(new CollabAnalysisSelectorLabelProvider(ViewHelper.INSTANCE
				.createAdapterFactory(), true));
	}
	

	/**
	 * Builds a new provider, with a new adapter factory, on every call.
	 */
	protected ILabelProvider getLocationLabelProvider() {
		return new CollabAnalysisSelectorLabelProvider(ViewHelper.INSTANCE.createAdapterFactory(), false);
	}

	@Override
	protected void handleSelected(StructuredSelection selection) {
		super.handleSelected(selection);
		// Only the first selected element drives the header; a selection that is not an analysis
		// leaves the previous messages on screen.
		if (selection != null && selection.getFirstElement() instanceof DAnalysis) {
			DAnalysis selectedDAnalysis = (DAnalysis) selection.getFirstElement();
			updateHeaderMessages(selectedDAnalysis);
		}
	}

	/**
	 * The LinkedHashMap keeps insertion order, so the first message put goes to row 1. Example:
	 * lock preference on, target free, analysis stored at a platform:/resource URI gives SaveASAP
	 * then RepInLocalLocation, so row 1 shows the save warning and row 2 the local-location
	 * warning. With the preference off and an analysis stored under the CDO scheme, the map is
	 * empty and row 1 is hidden.
	 */
	private void updateHeaderMessages(DAnalysis selectedDAnalysis) {
		if (representation instanceof DSemanticDecorator) {
			final LinkedHashMap<String, String> messageWithSeverity = new LinkedHashMap<String, String>();
			if (activateSemanticLock) {
				if (isForbiddenAction()) {
					// The lock check takes precedence, so a target that is both locked and
					// non-writable shows the locked message.
					if (isSemanticTargetLocked()) {
						messageWithSeverity.put(
								Messages.CollabAnalysisSelectorFilteredItemsSelectionDialog_messageAlreadyLockedTarget,
								Dialog.DLG_IMG_MESSAGE_ERROR);
					} else {
						messageWithSeverity
								.put(Messages.CollabAnalysisSelectorFilteredItemsSelectionDialog_messageNonWritableTarget,
										Dialog.DLG_IMG_MESSAGE_ERROR);
					}
				} else {
					messageWithSeverity.put(
							Messages.CollabAnalysisSelectorFilteredItemsSelectionDialog_messageSaveASAP,
							Dialog.DLG_IMG_MESSAGE_WARNING);
					// A URI with no scheme yields null here and is treated as a local location.
					if (!SessionHelper.CDO_SCHEME.equals(selectedDAnalysis.eResource().getURI().scheme())) {
						messageWithSeverity
								.put(Messages.CollabAnalysisSelectorFilteredItemsSelectionDialog_messageRepInLocalLocation,
										Dialog.DLG_IMG_MESSAGE_WARNING);
					}
				}
			} else {
				if (!SessionHelper.CDO_SCHEME.equals(selectedDAnalysis.eResource().getURI().scheme())) {
					messageWithSeverity
							.put(Messages.CollabAnalysisSelectorFilteredItemsSelectionDialog_messageRepInLocalLocation,
									Dialog.DLG_IMG_MESSAGE_WARNING);
				}
			}
			// The map is final so the runnable can capture it; the widget changes run
			// synchronously on the display thread and are skipped while the workbench is closing.
			EclipseUIUtil.displaySyncExec(new Runnable() {
				@Override
				public void run() {
					if (!PlatformUI.getWorkbench().isClosing()) {
						doUpdateHeaderMessages(messageWithSeverity);
					}
				}

				private void doUpdateHeaderMessages(LinkedHashMap<String, String> messageWithSeverity) {
					Iterator<String> iterator = messageWithSeverity.keySet().iterator();
					// At most two entries can exist by construction, so only two rows are ever
					// needed.
					if (messageWithSeverity.keySet().size() > 0) {
						String message = iterator.next();
						messageImageLabel1.setImage(JFaceResources.getImage(messageWithSeverity.get(message)));
						messageImageLabel1.setVisible(true);
						messageLabel1.setText(message);
						// Null when the second row was not created; in that case only one message
						// can be produced.
						if (messageImageLabel2 != null) {
							if (messageWithSeverity.keySet().size() == 2) {
								message = iterator.next();
								messageImageLabel2.setImage(JFaceResources.getImage(messageWithSeverity.get(message)));
								messageImageLabel2.setVisible(true);
								messageLabel2.setText(message);
								messageLabel2.setVisible(true);
							} else {
								messageImageLabel2.setVisible(false);
								messageLabel2.setVisible(false);
							}
						}

					} else {
						// An empty map hides the icon and blanks the text so no stale message
						// remains; row 2 is left as it was in this branch.
						messageImageLabel1.setVisible(false);
						messageLabel1.setText(""); //$NON-NLS-1$
					}
				}
			});
			// Re-lays out the whole shell, flushing cached sizes, so wrapped message labels get
			// room for their new text.
			getShell().layout(true, true);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control control = super.createDialogArea(parent);
		// Wrap the label provider of the parent's private table viewer to add tooltips
		Optional<Object> optViewer = ReflectionHelper.getFieldValueWithoutException(this, "tableViewer");
		if (optViewer.isPresent() && optViewer.get() instanceof TableViewer) {
			TableViewer viewer = (TableViewer) optViewer.get();
			if (viewer.getLabelProvider() instanceof StyledCellLabelProvider) {
				StyledCellLabelProvider oldProvider = (StyledCellLabelProvider) viewer.getLabelProvider();
				viewer.setLabelProvider(new WrapLabelProviderWithToolTip(oldProvider));
				// Without this tooltip support the viewer would never ask the wrapper for
				// getToolTipText.
				ColumnViewerToolTipSupport.enableFor(viewer);
			}
		}
		return control;
	}

	/**
	 * True when the semantic target is locked by another user or its CDO revision is read-only.
	 */
	private boolean isForbiddenAction() {
		if (isSemanticTargetLocked() || isSemanticTargetNonWritable()) {
			return true;
		}
		return false;
	}

	/**
	 * Representations that are not semantic decorators are never reported as locked.
	 */
	private boolean isSemanticTargetLocked() {
		if (representation instanceof DSemanticDecorator) {
			EObject target = ((DSemanticDecorator) representation).getTarget();
			return CDOLockManager.INSTANCE.isLockedByOthers(target);
		}
		return false;
	}

	private boolean isSemanticTargetNonWritable() {
		boolean isTargetNonWritable = false;
		if (representation instanceof DSemanticDecorator) {
			EObject target = ((DSemanticDecorator) representation).getTarget();
			CDOObject cdoObjectTarget = CDOUtil.getCDOObject(target);
			// A target with no CDO revision is treated as writable.
			isTargetNonWritable = cdoObjectTarget.cdoRevision() != null
					&& !cdoObjectTarget.cdoRevision().isWritable();
		}
		return isTargetNonWritable;

	}

	/**
	 * Builds a two-column grid: an icon column and a wrapping text column, with each message row
	 * taking one image label and one text label. Whether row 2 exists is fixed here from
	 * isForbiddenAction; later lock changes do not add or remove it. The method ends by filling
	 * the rows for the preselected best candidate.
	 */
	protected void createHeaderMessagePart(Composite parent) {
		Composite composite = SWTUtil.createCompositeHorizontalFill(parent, 2, false);
		GridData gridData = (GridData) composite.getLayoutData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.horizontalIndent = 8;
		gridData.verticalIndent = 8;
		gridData.grabExcessHorizontalSpace = true;

		// image
		messageImageLabel1 = new Label(composite, SWT.NONE);
		messageImageLabel1.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING));
		// Hidden until updateHeaderMessages decides there is a message to show.
		messageImageLabel1.setVisible(false);

		// message
		messageLabel1 = new Label(composite, SWT.WRAP);
		gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		gridData.grabExcessHorizontalSpace = true;
		messageLabel1.setLayoutData(gridData);

		// Two messages can coexist only in the allowed, lock-enabled branch (save warning plus
		// local-location warning); every other branch yields at most one.
		if (activateSemanticLock && !isForbiddenAction()) {
			// image
			messageImageLabel2 = new Label(composite, SWT.NONE);
			messageImageLabel2.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING));
			messageImageLabel2.setVisible(false);

			// message
			messageLabel2 = new Label(composite, SWT.WRAP);
			gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
			gridData.grabExcessHorizontalSpace = true;
			messageLabel2.setLayoutData(gridData);
		}

		// bestCandidate is inherited from the parent dialog, so the header reflects the default
		// choice before any user selection.
		updateHeaderMessages(bestCandidate);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Evaluated once, when the button bar is built; in the forbidden case no OK button exists
		// at all.
		if (activateSemanticLock && isForbiddenAction()) {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		} else {
			super.createButtonsForButtonBar(parent);
		}
	}

	@Override
	protected String getHelpMessage() {
		String helpMessage;
		// Whether the session is shared is decided from the best candidate's session, not from the
		// current selection.
		boolean isSharedSession = SessionHelper.isSharedSession(Session.of(bestCandidate).get());
		if (isSharedSession) {
			StructuredSelection selectedItems = getSelectedItems();
			helpMessage = isMoveRepresentation ? Messages.CollabAnalysisSelectorFilteredItemsSelectionDialog_helpMoveMessage
					: Messages.CollabAnalysisSelectorFilteredItemsSelectionDialog_helpCreateMessage;
			// The local-location note is appended once per selected analysis not stored under the
			// CDO scheme; with one such analysis the result is the base text, a blank line, then
			// the note.
			for (Object object : selectedItems) {
				if (object instanceof DAnalysis) {
					DAnalysis dAnalysis = (DAnalysis) object;
					if (!SessionHelper.CDO_SCHEME.equals(dAnalysis.eResource().getURI().scheme())) {
						helpMessage += "\n\n"
								+ Messages.CollabAnalysisSelectorFilteredItemsSelectionDialog_helpMessageLocalRep;
					}
				}
			}
			return helpMessage;
		}
		return super.getHelpMessage();
	}

	@Override
	protected void okPressed() {
		// Second guard beside the button bar: if OK processing is reached while forbidden, the
		// dialog stays open.
		if (activateSemanticLock && isForbiddenAction()) {
			return;
		}
		super.okPressed();
	}

	/**
	 * Handle the display of a {@link DAnalysis}.
	 * 
	 */
	private class CollabAnalysisSelectorLabelProvider extends SessionLabelProvider {

		/**
		 * True renders the full decoded URI; false renders a location label chosen by URI scheme.
		 */
		private boolean isDetailsItem;

		/**
		 * Used only to overlay images of analyses whose resource URI has the CDO scheme.
		 */
		private SharedProjectOrAirdDecorator decorator = new SharedProjectOrAirdDecorator();

		/**
		 * Constructor.
		 * 
		 * @param adapterFactory
		 *            The adapater factory used to manage images.
		 * @param isDetailsItem
		 *            <code>true</code> if the label provider should display the full URI of the analysis,
		 *            <code>false</code> if it should display a location label.
		 */
		CollabAnalysisSelectorLabelProvider(AdapterFactory adapterFactory, boolean isDetailsItem) {
			super(adapterFactory);
			this.isDetailsItem = isDetailsItem;
		}

		/**
		 * For location labels, platform:/resource/proj/a.aird has path /resource/proj/a.aird,
		 * which becomes /proj/a.aird inside the local label; CDO URIs show the path plus the
		 * repository name; any other scheme gets the default prefix concatenated with the path.
		 */
		@Override
		public String getText(Object object) {
			String text = null;
			if (object instanceof DAnalysis) {
				DAnalysis dAnalysis = (DAnalysis) object;
				Resource resource = dAnalysis.eResource();
				URI resourceURI = resource.getURI();
				if (this.isDetailsItem) {
					text = URI.decode(resourceURI.toString());
				} else {
					// URI.decode turns percent escapes back into characters, so %20 displays as a
					// space.
					String decodedUriPath = URI.decode(resourceURI.path());
					if (resourceURI.isPlatformResource()) {
						text = MessageFormat
								.format(org.eclipse.sirius.viewpoint.provider.Messages.AnalysisSelectorFilteredItemsSelectionDialog_labelProviderLocal,
										decodedUriPath.replace("/resource/", "/"));
					} else if (SessionHelper.CDO_SCHEME.equals(resourceURI.scheme())) {
						// The repository name comes from the configuration of the repository
						// manager registered for the analysis's session.
						Session session = SessionManager.INSTANCE.getSession(dAnalysis);
						CDORepositoryManager repositoryManager = CDORepositoryManagerRegistry
								.getRepositoryManager(session);
						String repositoryName = repositoryManager.getRepositoryConfiguration()
								.getRepositoryName();
						text = MessageFormat
								.format(Messages.CollabAnalysisSelectorFilteredItemsSelectionDialog_labelProviderShared,
										decodedUriPath, repositoryName);
					} else {
						text = org.eclipse.sirius.viewpoint.provider.Messages.AnalysisSelectorFilteredItemsSelectionDialog_labelProviderDefault
								+ decodedUriPath;
					}
				}
			} else {
				text = super.getText(object);
			}
			return text;
		}

		@Override
		public Image getImage(Object object) {
			// The base image comes from SessionLabelProvider; only analyses with the CDO scheme
			// get the shared decoration.
			Image image = super.getImage(object);
			if (object instanceof DAnalysis) {
				DAnalysis dAnalysis = (DAnalysis) object;
				Resource resource = dAnalysis.eResource();
				URI resourceURI = resource.getURI();
				if (SessionHelper.CDO_SCHEME.equals(resourceURI.scheme())) {
					image = decorator.decorateImage(image, object);
				}
			}
			return image;
		}

	}

	/**
	 * Wraps the viewer's original styled provider: rendering, listeners and owner-draw state go to
	 * the wrapped provider, while this class adds tooltip text. Listeners are registered only on
	 * the wrapped provider, so label change events reach the viewer from it.
	 */
	private class WrapLabelProviderWithToolTip extends StyledCellLabelProvider implements
			ILabelProviderListener {

		private StyledCellLabelProvider wrappedProvider;

		WrapLabelProviderWithToolTip(StyledCellLabelProvider wrapped) {
			this.wrappedProvider = wrapped;
		}

		@Override
		public void update(ViewerCell cell) {
			// Both providers update the cell, with the wrapped one last, so the cell ends with the
			// wrapped provider's content.
			super.update(cell);
			wrappedProvider.update(cell);
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
			wrappedProvider.addListener(listener);
		}

		@Override
		public void dispose() {
			// The wrapper replaced the original in the viewer, so it disposes the wrapped provider
			// too.
			super.dispose();
			wrappedProvider.dispose();
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return wrappedProvider.isLabelProperty(element, property);
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
			wrappedProvider.removeListener(listener);
		}

		@Override
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			// Events are forwarded only when the wrapped provider itself listens for label
			// changes.
			if (wrappedProvider instanceof ILabelProviderListener) {
				((ILabelProviderListener) wrappedProvider).labelProviderChanged(event);
			}
		}

		@Override
		public void setOwnerDrawEnabled(boolean ownerDrawEnabled) {
			// Set on both so this class's painting state matches the wrapped one; the getter
			// reports the wrapped provider's value.
			super.setOwnerDrawEnabled(ownerDrawEnabled);
			wrappedProvider.setOwnerDrawEnabled(ownerDrawEnabled);
		}

		@Override
		public boolean isOwnerDrawEnabled() {
			return wrappedProvider.isOwnerDrawEnabled();
		}

		@Override
		public void dispose(ColumnViewer viewer, ViewerColumn column) {
			super.dispose(viewer, column);
			wrappedProvider.dispose(viewer, column);
		}

		@Override
		public String getToolTipText(Object element) {
			String result;
			if (element instanceof DAnalysis) {
				final DAnalysis dAnalysis = (DAnalysis) element;
				result = URI.decode(dAnalysis.eResource().getURI().toString());
			} else {
				result = super.getToolTipText(element);
			}
			return result;
		}
	}

}
