/*
 * Builds a read-only property page that shows the collaborative repository connection and the lock
 * report for the session that owns the selected resource. createContents adapts the page element
 * to an IResource and calls gatherRepositoryInformation, which resolves the session and fills the
 * repository fields. It then builds either the information group or a closed-session label. The
 * information group lists host, port, repository name, connector description, the current user and
 * the other users, and below it a lock report. That report is built by walking every CDO
 * resource's contents and sorting objects by lock status. A copy button joins the same fields and
 * the report text into plain text for the clipboard.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.preferences;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.internal.stream.CollabStreamUtil;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.lock.CDOLockOwner;
import org.eclipse.emf.cdo.common.lock.CDOLockState;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSessionManager;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.sirius.business.api.query.EObjectQuery;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.LockStatus;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

public class RepositoryInformationPropertyPage extends PropertyPage {

	/**
	 * Width of the value fields in average characters; convertWidthInCharsToPixels turns it into a
	 * pixel widthHint, which only works after initializeDialogUnits has run.
	 */
	private static final int MAX_VALUE_WIDTH = 80;

	/**
	 * Line break used both in the lock report and in the clipboard text.
	 */
	private static final String CR = "\n";

	/**
	 * Two spaces, used between a label and its value in the clipboard text and as indentation in
	 * the lock report.
	 */
	private static final String TAB = "  ";

	/**
	 * Set only when the resolved session is a CollaborativeSession with a non-null repository
	 * manager; while null, createContents shows the closed-session message, and every
	 * widget-building method dereferences it without a check.
	 */
	private CollaborativeSession collaborativeSession;

	/**
	 * Filled by gatherRepositoryInformation before any widget is built and read again by
	 * getFormattedText each time the copy button is pressed.
	 */
	private String repositoryLocation;

	/**
	 * Empty string when the host location does not split into exactly two parts, so the port field
	 * gets a non-null text.
	 */
	private String repositoryPort;

	private String repositoryName;

	private String repositoryConnectorDescription;

	/**
	 * Lays out a three-column grid in which each row is a label in column one and a read-only
	 * value spanning columns two and three. The lock section is added to parent rather than to
	 * this grid, so it sits below the grid in the page's single-column layout.
	 */
	private Composite createBasicInfoGroup(Composite parent, IResource resource) {
		// Must precede the convertWidthInCharsToPixels calls below, which depend on the font
		// metrics this records.
		initializeDialogUnits(parent);
		Composite basicInfoComposite = new Composite(parent, SWT.NONE);

		final GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		basicInfoComposite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		basicInfoComposite.setLayoutData(data);

		Label repositoryLocationLabel = new Label(basicInfoComposite, SWT.NONE);
		repositoryLocationLabel.setText(Messages.CDOSiriusPreferencePage_serverLocationLabel);
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		repositoryLocationLabel.setLayoutData(gd);

		// Read-only Text rather than Label so the value can be selected; WRAP lets a long location
		// break within the 80-character width hint.
		Text repositoryLocationText = new Text(basicInfoComposite, SWT.READ_ONLY | SWT.WRAP);
		repositoryLocationText.setText(repositoryLocation);
		gd = new GridData();
		gd.widthHint = convertWidthInCharsToPixels(MAX_VALUE_WIDTH);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 2;
		repositoryLocationText.setLayoutData(gd);
		// Widget background makes the read-only field look like a label instead of an input box.
		repositoryLocationText.setBackground(repositoryLocationText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		Label repositoryPortTitle = new Label(basicInfoComposite, SWT.LEFT);
		repositoryPortTitle.setText(Messages.CDOSiriusPreferencePage_portNumberLabel);

		Text repositoryPortValue = new Text(basicInfoComposite, SWT.LEFT | SWT.READ_ONLY);
		// The port value takes the default size with a two-column span and no width hint, unlike
		// the other value fields.
		GridDataFactory.swtDefaults().span(2, SWT.DEFAULT).applyTo(repositoryPortValue);
		repositoryPortValue.setText(repositoryPort);
		repositoryPortValue.setBackground(repositoryPortValue.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		Label repositoryNameTitle = new Label(basicInfoComposite, SWT.LEFT);
		repositoryNameTitle.setText(Messages.CDOSiriusPreferencePage_repositoryNameLabel);

		Text repositoryNameValue = new Text(basicInfoComposite, SWT.LEFT | SWT.READ_ONLY);
		repositoryNameValue.setText(repositoryName);
		gd = new GridData();
		gd.widthHint = convertWidthInCharsToPixels(MAX_VALUE_WIDTH);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 2;
		repositoryNameValue.setLayoutData(gd);
		repositoryNameValue.setBackground(repositoryNameValue.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		Label repositoryConnectorDescriptionLabel = new Label(basicInfoComposite, SWT.LEFT);
		repositoryConnectorDescriptionLabel.setText(Messages.RepositoryInformationPropertyPage_repositoryConnectorDescriptionLabel);

		Text repositoryConnectorDescriptionValue = new Text(basicInfoComposite, SWT.LEFT | SWT.READ_ONLY);
		repositoryConnectorDescriptionValue.setText(repositoryConnectorDescription);
		gd = new GridData();
		gd.widthHint = convertWidthInCharsToPixels(MAX_VALUE_WIDTH);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 2;
		repositoryConnectorDescriptionValue.setLayoutData(gd);
		repositoryConnectorDescriptionValue.setBackground(repositoryConnectorDescriptionValue.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// The user rows go into the same three-column grid, continuing the label and value
		// pattern.
		createUsersSection(basicInfoComposite);

		// Locks
		createSharedProjectSection(parent);

		return basicInfoComposite;
	}

	/**
	 * Adds two rows: the current CDO session's user ID, shown as the anonymous label when it is
	 * null or empty, and the other connected users string from the repository manager.
	 */
	private void createUsersSection(Composite basicInfoComposite) {
		Label currentUserLabel = new Label(basicInfoComposite, SWT.NONE);
		currentUserLabel.setText(Messages.RepositoryInformationPropertyPage_connectedAsLabel);
		Text currentUserValue = new Text(basicInfoComposite, SWT.READ_ONLY);
		String userID = collaborativeSession.getRepositoryManager().getCurrentCDOSession().getUserID();
		currentUserValue.setText((userID == null || userID.isEmpty()) ? Messages.RepositoryInformationPropertyPage_anonymousUserLabel : userID);
		currentUserValue.setBackground(currentUserValue.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = convertWidthInCharsToPixels(MAX_VALUE_WIDTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 2;
		currentUserValue.setLayoutData(gridData);

		Label connectedUserListLabel = new Label(basicInfoComposite, SWT.NONE);
		connectedUserListLabel.setText(Messages.RepositoryInformationPropertyPage_otherConnectedUsersLabel);
		connectedUserListLabel.setToolTipText(Messages.RepositoryInformationPropertyPage_otherConnectedUsersTooltip);
		Text connectedUserListValue = new Text(basicInfoComposite, SWT.READ_ONLY);
		// Read once when the page is built; getFormattedText asks the repository manager again, so
		// the copied text can differ if users have connected or left since.
		connectedUserListValue.setText(collaborativeSession.getRepositoryManager().getConnectedUsers());
		connectedUserListValue.setBackground(connectedUserListValue.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// A copy of the current-user GridData, so both value fields get the same width hint and
		// span of two columns.
		connectedUserListValue.setLayoutData(GridDataFactory.copyData(gridData));

	}

	/**
	 * Adds a horizontal separator, then a one-column composite holding a title, a scrolling
	 * multi-line lock report and a copy-to-clipboard button aligned to the right.
	 */
	private void createSharedProjectSection(Composite parent) {
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
		Composite outerComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		outerComposite.setLayout(layout);
		outerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label sharedProjectInfoTitle = new Label(outerComposite, SWT.NONE);
		sharedProjectInfoTitle.setText(Messages.RepositoryInformationPropertyPage_connectedProjectInfo);

		// The monospaced text font set below keeps the TAB indentation of the report lines
		// aligned.
		Text text = new Text(outerComposite, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER | SWT.NO_FOCUS);
		text.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gridData = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		text.setLayoutData(gridData);
		text.setFont(JFaceResources.getTextFont());
		// The lock report is computed once when the page is built and is not refreshed while the
		// page stays open.
		text.setText(getFormattedLockInformation());

		Button copyToClipboard = new Button(outerComposite, SWT.NONE);
		copyToClipboard.setText(org.eclipse.sirius.viewpoint.provider.Messages.SiriusSessionDetailsPropertyPage_copyToClipboard);
		copyToClipboard.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
		// Each click creates its own Clipboard and disposes it in the finally block, so the native
		// clipboard handle is released even if setContents throws.
		copyToClipboard.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Clipboard clipboard = null;
				try {
					clipboard = new Clipboard(getShell().getDisplay());
					// Uses the report text currently in the widget, not a new lock report.
					String textToPutInClipBoard = getFormattedText(text);
					clipboard.setContents(new Object[] { textToPutInClipBoard }, new Transfer[] { TextTransfer.getInstance() });
				} finally {
					if (clipboard != null) {
						clipboard.dispose();
					}
				}
			}
		});
	}

	/**
	 * Builds the clipboard text: an upper-case heading, then label, TAB, value lines for location,
	 * port, name, connector and connected users. A blank line and the upper-cased lock section
	 * title follow, then the widget's lock report. For port 2036 the port line is the port label,
	 * two spaces, then 2036.
	 */
	private String getFormattedText(Text text) {
		StringBuilder sb = new StringBuilder();
		sb.append(Messages.RepositoryInformationPropertyPage_repositoryInformation.toUpperCase() + CR);
		sb.append(Messages.CDOSiriusPreferencePage_serverLocationLabel + TAB);
		sb.append(repositoryLocation + CR);
		sb.append(Messages.CDOSiriusPreferencePage_portNumberLabel + TAB);
		sb.append(repositoryPort + CR);
		sb.append(Messages.CDOSiriusPreferencePage_repositoryNameLabel + TAB);
		sb.append(repositoryName + CR);
		sb.append(Messages.RepositoryInformationPropertyPage_repositoryConnectorDescriptionLabel + TAB);
		sb.append(repositoryConnectorDescription + CR);
		sb.append(Messages.RepositoryInformationPropertyPage_otherConnectedUsersLabel + TAB);
		sb.append(collaborativeSession.getRepositoryManager().getConnectedUsers() + CR + CR);
		sb.append(Messages.RepositoryInformationPropertyPage_connectedProjectInfo.toUpperCase() + CR);
		sb.append(text.getText());

		return sb.toString();
	}

	/**
	 * Gathers repository information.
	 * 
	 * @param resource
	 *            the resource whose session is inspected
	 */
	private void gatherRepositoryInformation(IResource resource) {
		try {
			// Builds a platform resource URI from the project name and the project-relative path.
			// For project p and file a/b.aird this gives platform:/resource/p/a/b.aird, with
			// encoding enabled for special characters.
			Session session = SessionManager.INSTANCE.getSession(URI.createPlatformResourceURI(resource.getProject().getName() + "/" + resource.getProjectRelativePath(), true), new NullProgressMonitor());
			// For any other session type, or a collaborative session without a repository manager,
			// the fields stay unset and createContents shows the closed-session message.
			if (session instanceof CollaborativeSession) {
				if (((CollaborativeSession) session).getRepositoryManager() != null) {
					this.collaborativeSession = (CollaborativeSession) session;
					RepositoryConfig repositoryConfiguration = collaborativeSession.getRepositoryManager().getRepositoryConfiguration();
					// The host location is expected as "host:port". For "localhost:2036" the split
					// gives location "localhost" and port "2036". Any other shape, such as no
					// colon or an IPv6 address with several colons, shows the whole host location
					// and no port.
					String[] hostAndPort = repositoryConfiguration.getHostLocation().split(RepositoryURLUtil.SERVER_ADDRESS_PORT_SEPARATOR);
					if (hostAndPort.length == 2) {
						this.repositoryLocation = hostAndPort[0];
						this.repositoryPort = hostAndPort[1];
					} else {
						this.repositoryLocation = repositoryConfiguration.getHostLocation();
						this.repositoryPort = "";
					}
					this.repositoryName = repositoryConfiguration.getRepositoryName();
					// Joins the connection type name, the separator, and the connector description
					// derived from the full, unsplit host location.
					this.repositoryConnectorDescription = repositoryConfiguration.getConnectionType().getName() + RepositoryURLUtil.CONNECTION_TYPE_SERVER_ADDRESS_SEPARATOR + CDORepositoryManager.getConnectorDescription(repositoryConfiguration.getConnectionType(), repositoryConfiguration.getHostLocation());
				}
			}
		} catch (OperationCanceledException e) {
			// Session retrieval was canceled: leave the information unset
		}
	}

	/**
	 * Get all information about resourceSet to detail information about lock of
	 * session. It displays objects that are lock by current user and lock
	 * id.<br>
	 * It also detail objects that are locked by other users with each lockId.<br>
	 * 
	 * @return a string with all information about lock of each tree nodes of
	 *         current session.
	 */
	public String getFormattedLockInformation() {
		// Same anonymous fallback as in createUsersSection, so the report and the user field name
		// the user the same way.
		String userID = collaborativeSession.getRepositoryManager().getCurrentCDOSession().getUserID();
		if (userID == null || userID.isEmpty()) {
			userID = Messages.RepositoryInformationPropertyPage_anonymousUserLabel;
		}

		// The permission authority registered for the session's resource set decides each object's
		// lock status below.
		IPermissionAuthority permissionAuthority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(collaborativeSession.getTransactionalEditingDomain().getResourceSet());

		List<EObject> objectsLockedByMeImplicit = new ArrayList<EObject>();
		List<EObject> objectsLockedByMeExplicit = new ArrayList<EObject>();
		List<EObject> objectsLockedByOthers = new ArrayList<EObject>();
		// Walks only CDOResource instances; getAllProperContents with false yields each resource's
		// own contained objects without resolving proxies, and CollabStreamUtil turns each
		// iterator into a stream so all resources flatten into one pass.
		collaborativeSession.getTransactionalEditingDomain().getResourceSet().getResources().stream().filter(CDOResource.class::isInstance).map(resource -> EcoreUtil.getAllProperContents(resource, false)).flatMap(iterator -> CollabStreamUtil.iteratorToStream(iterator)).forEach(object -> {
			if (object instanceof EObject) {
				LockStatus lockStatus = permissionAuthority.getLockStatus((EObject) object);
				// Objects locked by this user are split by whether CDOLockManager reports an
				// explicit lock; any status other than locked by me or by another is not listed.
				if (LockStatus.LOCKED_BY_ME.equals(lockStatus)) {
					boolean isExplicitlyLockedByMe = CDOLockManager.INSTANCE.isExplicitlyLockedByMe((EObject) object);
					if (isExplicitlyLockedByMe) {
						objectsLockedByMeExplicit.add((EObject) object);
					} else {
						objectsLockedByMeImplicit.add((EObject) object);
					}
				} else if (LockStatus.LOCKED_BY_OTHER.equals(lockStatus)) {
					objectsLockedByOthers.add((EObject) object);
				}
			}
		});

		// Report layout: connected-user line and blank line, my-locks heading, implicit entries
		// then explicit entries, blank line, others heading, then entries with their lock owner
		// and a trailing blank line.
		StringBuilder informations = new StringBuilder();
		informations.append(Messages.RepositoryInformationPropertyPage_connectedUser + userID + CR + CR);
		informations.append(Messages.RepositoryInformationPropertyPage_objectsLockedByMe + CR);
		informations.append(getObjectDescription(objectsLockedByMeImplicit, Messages.RepositoryInformationPropertyPage_implicit + TAB, false));
		informations.append(getObjectDescription(objectsLockedByMeExplicit, Messages.RepositoryInformationPropertyPage_explicit + TAB, false));
		informations.append(CR);
		informations.append(Messages.RepositoryInformationPropertyPage_objectsLockedByOthers + CR);
		informations.append(getObjectDescription(objectsLockedByOthers, "", true) + CR);
		return informations.toString();
	}

	/**
	 * Returns one line per object: TAB, prefix, optionally " [owner]" and TAB, then the generic
	 * description, then CR; an empty list returns an empty string. The userIds map is new on every
	 * call and caches owner names by session ID for this list only.
	 */
	private String getObjectDescription(List<EObject> lockedObjects, String prefix, boolean withLockOwnerId) {
		Map<Integer, String> userIds = new HashMap<Integer, String>();
		StringBuilder sb = new StringBuilder();
		for (EObject eObject : lockedObjects) {
			sb.append(TAB);
			sb.append(prefix);
			if (withLockOwnerId) {
				sb.append(" [");
				sb.append(getLockOwner(eObject, userIds));
				sb.append("]");
				sb.append(TAB);
			}
			sb.append(new EObjectQuery(eObject).getGenericDecription());
			sb.append(CR);
		}
		return sb.toString();
	}

	private String getLockOwner(EObject eObject, Map<Integer, String> userIds) {
		// No open view means the lock state is not read and the owner stays "Unknown".
		CDOObject cdoElement = CDOUtil.getCDOObject(eObject);
		CDOView view = getView(cdoElement);
		String lockOwnerId = "Unknown"; //$NON-NLS-1$
		if (view != null) {
			CDOLockState lockState = cdoElement.cdoLockState();
			// Only the write-lock owner is consulted; its session ID is turned into a name by the
			// overload below.
			CDOLockOwner writeLockOwner = lockState.getWriteLockOwner();
			int sessionID = writeLockOwner.getSessionID();
			lockOwnerId = getLockOwner(sessionID, userIds, view);
		}
		return lockOwnerId;
	}

	/**
	 * Resolves a session ID once per map and reuses the cached name afterwards. Remote sessions
	 * are searched only when the ID differs from the view's own session; a matching remote session
	 * with a non-empty user ID supplies the name, otherwise it stays "Unknown". Session 7 of user1
	 * yields "user1 - 7".
	 */
	private String getLockOwner(int sessionID, Map<Integer, String> userIds, CDOView view) {
		if (!userIds.containsKey(sessionID)) {
			String userId = "Unknown"; //$NON-NLS-1$
			CDOSession session = view.getSession();
			if (session != null && session.getSessionID() != sessionID) {
				CDORemoteSessionManager remoteSessionManager = session.getRemoteSessionManager();
				for (CDORemoteSession remoteSession : remoteSessionManager.getRemoteSessions()) {
					if (remoteSession.getSessionID() == sessionID) {
						String remoteUserID = remoteSession.getUserID();
						if (remoteUserID != null && !remoteUserID.isEmpty()) {
							userId = remoteUserID;
						}
						// Session IDs are matched one to one, so the search stops at the first
						// match.
						break;
					}
				}
			}
			// The name is cached even when it is "Unknown", so a failed lookup is not repeated for
			// the same session.
			userIds.put(Integer.valueOf(sessionID), userId);
		}

		return userIds.get(Integer.valueOf(sessionID)) + " - " + sessionID; //$NON-NLS-1$
	}

	/**
	 * Returns the object's view only if it exists and is open; a closed view is treated like no
	 * view, so the caller falls back to "Unknown".
	 */
	private CDOView getView(final CDOObject cdoElement) {
		if (cdoElement != null) {
			final CDOView view = cdoElement.cdoView();
			if (view != null && !view.isClosed()) {
				return view;
			}
		}
		return null;
	}

	@Override
	protected Control createContents(Composite parent) {
		// The page only displays information, so the Restore Defaults and Apply buttons are
		// removed.
		noDefaultAndApplyButton();

		IResource resource = Adapters.adapt(getElement(), IResource.class);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData data = new GridData(SWT.FILL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);

		// Must run before the information group is built, because createBasicInfoGroup and its
		// helpers read the fields and collaborativeSession that this call sets.
		gatherRepositoryInformation(resource);

		// A null session here means no collaborative session with a repository manager was found
		// or its retrieval was canceled.
		if (collaborativeSession != null) {
			createBasicInfoGroup(composite, resource);
		} else {
			Label closedSessionLabel = new Label(composite, SWT.NONE);
			closedSessionLabel.setText(Messages.RepositoryInformationPropertyPage_closedSessionMessage);
			GridData gd = new GridData();
			gd.verticalAlignment = SWT.TOP;
			closedSessionLabel.setLayoutData(gd);
		}

		return composite;
	}
}
