/*
 * Adds a read-only property page that shows the server location, port, repository name, current
 * user and other connected users of the collaborative session opened on a resource. createContents
 * first adapts the page element to a resource and calls gatherRepositoryInformation. That method
 * resolves the session from the resource's platform URI and fills the location, port, name and
 * session fields only for a collaborative session with a repository manager. createBasicInfoGroup
 * and displayUsers then read those fields, so gathering must come first; when no such session is
 * found, a single hint label is shown instead.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.preferences;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * When viewing the properties of a .aird file, a new tab "Repository Information... " is added, showing various
 * information about the repository's configuration. Most information cannot be modified through this property page,
 * and remains frozen.
 *
 */
public class RepositoryInformationPreferencePage extends PropertyPage {

	/**
	 * Width hint, in average characters, for the wider value fields; it is converted to pixels
	 * through the dialog font metrics.
	 */
	private static final int MAX_VALUE_WIDTH = 80;

	/**
	 * Suffix appended to every row title, so "Port number" is shown as "Port number:".
	 */
	private static final String END_LABEL = ":"; //$NON-NLS-1$

	/**
	 * Set only by gatherRepositoryInformation; it stays null when no collaborative session is
	 * found, which makes createContents show the hint label instead of the info group.
	 */
	private CollaborativeSession collaborativeSession;

	/**
	 * Location, port and name are filled together with the session field and are only read once
	 * that field is non-null.
	 */
	private String repositoryLocation;

	private String repositoryPort;

	private String repositoryName;

	/**
	 * Constructor.
	 */
	public RepositoryInformationPreferencePage() {
		super();
	}

	/**
	 * Creates the basic info group.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param resource
	 * @return the composite used for basic info
	 */
	private Composite createBasicInfoGroup(Composite parent, IResource resource) {
		// Loads the font metrics that convertWidthInCharsToPixels relies on below, so the width
		// hints follow the dialog font.
		initializeDialogUnits(parent);
		Composite basicInfoComposite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		// Each row is a title label in the first column and a value spanning the other two, so
		// every row adds exactly two widgets in that order.
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		basicInfoComposite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;

		basicInfoComposite.setLayoutData(data);

		// Repository location
		Label repositoryLocationLabel = new Label(basicInfoComposite, SWT.NONE);
		repositoryLocationLabel.setText("Server location" + END_LABEL); //$NON-NLS-1$
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		repositoryLocationLabel.setLayoutData(gd);

		// Repository location (cont'd)
		Text repositoryLocationText = new Text(basicInfoComposite, SWT.WRAP | SWT.READ_ONLY);
		repositoryLocationText.setText(repositoryLocation);
		gd = new GridData();
		gd.widthHint = convertWidthInCharsToPixels(MAX_VALUE_WIDTH);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 2;
		repositoryLocationText.setLayoutData(gd);
		// Read-only text takes the widget background so it reads as plain information rather than
		// as an editable field.
		repositoryLocationText.setBackground(repositoryLocationText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// Repository port
		Label repositoryPortTitle = new Label(basicInfoComposite, SWT.LEFT);
		repositoryPortTitle.setText("Port number" + END_LABEL); //$NON-NLS-1$

		Text repositoryPortValue = new Text(basicInfoComposite, SWT.LEFT | SWT.READ_ONLY);

		// Spans the two value columns with default size and no width hint, unlike the location and
		// name rows.
		GridDataFactory.swtDefaults().span(2, SWT.DEFAULT).applyTo(repositoryPortValue);

		repositoryPortValue.setText(repositoryPort);
		repositoryPortValue.setBackground(repositoryPortValue.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// Repository name
		Label repositoryNameTitle = new Label(basicInfoComposite, SWT.LEFT);
		repositoryNameTitle.setText("Repository Name" + END_LABEL); //$NON-NLS-1$

		Text repositoryNameValue = new Text(basicInfoComposite, SWT.LEFT | SWT.READ_ONLY);
		repositoryNameValue.setText(repositoryName);
		GridData gridData = new GridData();
		gridData.widthHint = convertWidthInCharsToPixels(MAX_VALUE_WIDTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.horizontalSpan = 2;
		repositoryNameValue.setLayoutData(gridData);
		repositoryNameValue.setBackground(repositoryNameValue.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// Appends the user rows to the same three-column grid, below the repository rows.
		displayUsers(basicInfoComposite);

		return basicInfoComposite;
	}

	/**
	 * Display users.
	 */
	private void displayUsers(Composite basicInfoComposite) {

		Label currentUserLabel = new Label(basicInfoComposite, SWT.NONE);
		currentUserLabel.setText("Connected as" + END_LABEL); //$NON-NLS-1$

		Text currentUserValue = new Text(basicInfoComposite, SWT.READ_ONLY);
		// Reads the user ID of the repository manager's current CDO session; a null or empty ID is
		// shown as "Anonymous".
		String userID = collaborativeSession.getRepositoryManager().getCurrentCDOSession().getUserID();
		currentUserValue.setText(userID != null && !userID.isEmpty() ? userID : "Anonymous"); //$NON-NLS-1$
		currentUserValue.setBackground(currentUserValue.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = convertWidthInCharsToPixels(MAX_VALUE_WIDTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.horizontalSpan = 2;
		currentUserValue.setLayoutData(gridData);

		Label connectedUserListLabel = new Label(basicInfoComposite, SWT.NONE);
		connectedUserListLabel.setText("Other connected users" + END_LABEL); //$NON-NLS-1$
		connectedUserListLabel.setToolTipText("List of other users currently connected to the same repository."); //$NON-NLS-1$
		Text connectedUserListValue = new Text(basicInfoComposite, SWT.READ_ONLY);
		// The string returned by the repository manager is shown as is, with no further
		// formatting.
		connectedUserListValue.setText(collaborativeSession.getRepositoryManager().getConnectedUsers());
		connectedUserListValue.setBackground(connectedUserListValue.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// A copy of the current-user value's GridData, so both rows get the same width hint and
		// span.
		connectedUserListValue.setLayoutData(GridDataFactory.copyData(gridData));
	}

	/**
	 * Reads the repository configuration of the collaborative session opened on the given resource.
	 */
	private void gatherRepositoryInformation(IResource resource) {
		// A canceled session lookup leaves every field null, so the page falls back to the hint
		// label.
		try {
			// Builds the platform resource URI from project name and project-relative path, so
			// project "demo" with path "models/rep.aird" yields
			// platform:/resource/demo/models/rep.aird.
			Session session = SessionManager.INSTANCE.getSession(
					URI.createPlatformResourceURI(
							resource.getProject().getName() + "/" + resource.getProjectRelativePath(), //$NON-NLS-1$
							true),
					new NullProgressMonitor());
			// Both checks are needed because the configuration below, and the users shown later,
			// are read through the repository manager.
			if (session instanceof CollaborativeSession && ((CollaborativeSession) session).getRepositoryManager() != null) {
				collaborativeSession = (CollaborativeSession) session;
				RepositoryConfig repositoryConfiguration = ((CollaborativeSession) session).getRepositoryManager().getRepositoryConfiguration();
				// The host location is read as "host:port", so "server:2036" gives location
				// "server" and port "2036". Any other number of parts shows the whole host location
				// and no port.
				String[] split = repositoryConfiguration.getHostLocation().split(RepositoryURLUtil.SERVER_ADDRESS_PORT_SEPARATOR);
				if (split.length == 2) {
					repositoryLocation = split[0];
					repositoryPort = split[1];
				} else {
					repositoryLocation = repositoryConfiguration.getHostLocation();
					repositoryPort = ""; //$NON-NLS-1$
				}
				repositoryName = repositoryConfiguration.getRepositoryName();
			}
		} catch (OperationCanceledException e) {
			// Nothing to notify
		}
	}

	/**
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {

		// The page element is adapted rather than cast, so any element adaptable to a resource can
		// back this page.
		IResource resource = Adapters.adapt(getElement(), IResource.class);

		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);

		// Must run before the check below, since it is what sets collaborativeSession and the
		// values the info group displays.
		gatherRepositoryInformation(resource);

		if (collaborativeSession != null) {
			createBasicInfoGroup(composite, resource);
		} else {
			Label closedSessionLabel = new Label(composite, SWT.NONE);
			closedSessionLabel.setText("Please open your session (aird file) to the repository in order to gather information."); //$NON-NLS-1$
			GridData gd = new GridData();
			gd.verticalAlignment = SWT.TOP;
			closedSessionLabel.setLayoutData(gd);
		}

		return composite;
	}
}
