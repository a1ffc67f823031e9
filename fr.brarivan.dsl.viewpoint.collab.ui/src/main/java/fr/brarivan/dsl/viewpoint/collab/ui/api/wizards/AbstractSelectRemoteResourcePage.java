package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.common.ui.tools.api.util.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Contains the basic properties of a page that allows to select a remote resource.
 */
public abstract class AbstractSelectRemoteResourcePage extends WizardPage {

	/**
	 * The current transaction used by the page.
	 */
	protected CDOTransaction transaction;

	/**
	 * The path of the current target resource.
	 */
	protected String resourcePath = ""; //$NON-NLS-1$

	/**
	 * The combo listing the selectable resources.
	 */
	protected Combo comboBox;

	/**
	 * The control of the dialog.
	 */
	protected Composite control;

	/**
	 * The list of element that can be selected in the up {@link Combo}.
	 */
	protected String[] valueLabels;

	/**
	 * The {@link GridData} associated to the element selection.
	 */
	protected GridData anyElementData;

	/**
	 * The session.
	 */
	protected Session session;

	/**
	 * The label of the selection.
	 */
	private String selectionLabel;

	/**
	 * The set of uris that represents the current selection in case this one correspond to an aird
	 * resource.
	 */
	private Set<URI> uris;

	/**
	 * Creates a new {@link AbstractSelectRemoteResourcePage}.
	 *
	 * @param session
	 *            the session
	 * @param pageName
	 *            name of the page
	 */
	public AbstractSelectRemoteResourcePage(Session session, String pageName) {
		super(pageName);
		this.session = session;
		// This runs inside the constructor, so the workbench selection is read when the page is
		// built, not when it is shown.
		addSelectionToUris();
	}

	/**
	 * Creates a new {@link AbstractSelectRemoteResourcePage}
	 * with a specific message to be displayed
	 *
	 * @param session
	 *            the session
	 * @param pageName
	 *            name of the page
	 * @param selectionLabel
	 *            a specific label for the selection
	 */
	public AbstractSelectRemoteResourcePage(Session session, String pageName, String selectionLabel) {
		super(pageName);
		this.session = session;
		this.selectionLabel = selectionLabel;
		addSelectionToUris();
	}

	/**
	 * Creates a new {@link AbstractSelectRemoteResourcePage}
	 * with a set of existing URIs valid for the context where the page is opened.
	 *
	 * @param session
	 *            the session
	 * @param pageName
	 *            name of the page
	 * @param selectionLabel
	 *            a specific label for the selection
	 * @param uris
	 *            the list of URIs valid in that context
	 */
	public AbstractSelectRemoteResourcePage(Session session, String pageName, String selectionLabel, Set<URI> uris) {
		super(pageName);
		this.session = session;
		this.selectionLabel = selectionLabel;
		this.uris = uris;
		addSelectionToUris();
	}

	/**
	 * Add the selection to the uris list.
	 */
	private void addSelectionToUris() {
		// create the uris list if needed
		if (uris == null || uris.isEmpty()) {
			// URIs supplied by the caller take precedence. The workbench selection is consulted
			// only when none, or an empty set, was given.
			ISelection selection = getSelectionFromWorkbench();

			// if selection is present in the workbench
			if (selection instanceof IStructuredSelection) {
				// only the first selected element is considered
				uris = new LinkedHashSet<URI>();
				// Only the first selected element counts, and only when it is a workspace
				// resource.
				Object firstElement = ((IStructuredSelection) selection).getFirstElement();
				if (firstElement instanceof IResource) {
					processSelection((IResource) firstElement);
				}
			}
		}
	}

	/**
	 * Process the selection.
	 * 
	 * @param resource
	 *            the selection to process
	 */
	private void processSelection(IResource resource) {
		if (resource instanceof IProject) {
			IProject selectedProject = (IProject) resource;
			// A project whose name ends with the connected suffix is handled as a local copy of a
			// shared project. Its aird path is mapped back to the remote name.
			boolean isTeamProject = selectedProject.getName().endsWith(getConnectedProjectSuffix());
			try {
				// Only the project's top-level members are scanned. The first .aird file found is
				// used and any others are ignored.
				for (IResource res : selectedProject.members()) {
					if (res instanceof IFile) {
						IFile file = (IFile) res;
						String fileExt = file.getFileExtension();
						if (fileExt != null && fileExt.equals("aird")) { //$NON-NLS-1$
							uris.add(URI.createPlatformResourceURI(getRemoteModelPath(selectedProject.getName(), file, isTeamProject), true));
							break;
						}
					}
				}
			} catch (CoreException e) {
				// Nothing to do
			}
		} else if (resource instanceof IFile) {
			IFile file = (IFile) resource;
			String fileExt = file.getFileExtension();
			if (fileExt != null && fileExt.equals("aird")) { //$NON-NLS-1$
				uris.add(URI.createPlatformResourceURI(file.getFullPath().toString(), true));
			}
		}
	}

	protected String getConnectedProjectSuffix() {
		return ".shared"; //$NON-NLS-1$
	}

	/**
	 * Given a project name and the aird file of the selected team project. If
	 * the team project is "foo.shared", a shortened path to aird is computed
	 * depending on the project name.
	 * 
	 * @param projectName
	 *            the name of the selected project
	 * @param file
	 *            the aird file of the selected team project
	 * @param isTeamProject
	 *            to know if we work with a team is project or not
	 * @return local aird path for team project and remote aird path for other
	 *         project
	 */
	private String getRemoteModelPath(String projectName, IFile file, boolean isTeamProject) {
		String remoteModelPath = file.getFullPath().toString();
		if (isTeamProject) {
			// The suffix and the names are matched literally. Example:
			// "/foo.shared/foo.shared.aird" becomes "/foo/foo.aird".
			String projectNameWithoutTeam = projectName.replaceFirst(Pattern.quote(getConnectedProjectSuffix()) + "$", //$NON-NLS-1$
					"");
			String airdFileName = file.getName();
			String dotAird = ".aird"; //$NON-NLS-1$
			String airdFileNameWithoutTeam = airdFileName.replaceFirst(Pattern.quote(getConnectedProjectSuffix() + dotAird) + "$", //$NON-NLS-1$
					dotAird);
			remoteModelPath = file.getFullPath().toString()
					.replaceFirst(Pattern.quote(projectName), Matcher.quoteReplacement(projectNameWithoutTeam))
					.replaceFirst(Pattern.quote(airdFileName), Matcher.quoteReplacement(airdFileNameWithoutTeam));
		}
		return remoteModelPath;
	}

	/**
	 * Returns the current selection in the Eclipse Workbench.
	 * 
	 * @return The selection or <code>null</code> if no selection service is available
	 */
	private ISelection getSelectionFromWorkbench() {
		// Returns null when there is no workbench, no active window or no selection service.
		ISelection selection = null;
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null) {
			IWorkbenchWindow currentWorkbenchWindow = workbench.getActiveWorkbenchWindow();
			if (currentWorkbenchWindow != null) {
				ISelectionService selectionService = currentWorkbenchWindow.getSelectionService();
				if (selectionService != null) {
					selection = selectionService.getSelection();
				}
			}
		}
		return selection;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
		// This page only drops its reference to the transaction and does not close it.
		transaction = null;
		session = null;
		anyElementData = null;
		comboBox = null;
		control = null;
	}

	/**
	 * @see org.eclipse.jface.dialogs.DialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Two columns: the label, then the read-only combo, which takes the extra horizontal
		// space.
		control = SWTUtil.createCompositeBothFill(parent, 2, true);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 12;
		layout.makeColumnsEqualWidth = false;
		control.setLayout(layout);

		GridData compositeData = new GridData();
		compositeData.verticalAlignment = GridData.FILL;
		compositeData.grabExcessVerticalSpace = true;
		compositeData.horizontalAlignment = GridData.FILL;
		control.setLayoutData(compositeData);

		anyElementData = new GridData();
		anyElementData.horizontalAlignment = GridData.FILL;
		anyElementData.grabExcessHorizontalSpace = true;

		Label selectLabel = new Label(control, SWT.NONE);
		if (selectionLabel != null) {
			selectLabel.setText(selectionLabel);
		} else {
			// Without a specific label, the page description followed by a colon is shown.
			selectLabel.setText(getDescription() + ":");
		}
		comboBox = new Combo(control, SWT.BORDER | SWT.READ_ONLY);
		comboBox.setLayoutData(anyElementData);

		addRemoteResourceSelectionListener();
		setControl(control);

	}

	/**
	 * Allows to add the {@link SelectionListener} to the element of the combo box.
	 */
	public void addRemoteResourceSelectionListener() {
		comboBox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection index maps into valueLabels, which must hold the same items as the
				// combo. setTransaction fills both from one array.
				resourcePath = valueLabels[((Combo) e.widget).getSelectionIndex()];
				setPageComplete(isPageComplete());
			}
		});
	}

	/**
	 * Tells if the current page is complete based on the existence of the selected resource in the transaction.
	 */
	@Override
	public boolean isPageComplete() {
		// The page is complete only when a non-empty path is chosen and the current transaction
		// has a resource at that path. Without a transaction it is never complete.
		boolean isPathValid = resourcePath != null && resourcePath.length() > 0;
		boolean transactionContainsResource = isPathValid && transaction != null && transaction.hasResource(URI.createURI(resourcePath, false).toString());

		if (isPathValid && transactionContainsResource) {
			return true;
		}

		return false;
	}

	/**
	 * Set the current transaction used by the page.
	 * 
	 * @param cdoTransaction
	 *            the current transaction
	 */
	public void setTransaction(CDOTransaction cdoTransaction) {
		// Must be called after createControl, because it fills the combo.
		this.transaction = cdoTransaction;
		if (transaction != null) {
			Set<String> resourcesPath = computeResourcesPaths(transaction);
			// The TreeSet sorts the paths alphabetically and drops duplicates before they fill the
			// combo.
			final Set<String> sortedResourcePaths = new TreeSet<String>(resourcesPath);

			valueLabels = sortedResourcePaths.toArray(new String[sortedResourcePaths.size()]);
			comboBox.setItems(valueLabels);

			if (valueLabels.length > 0) {
				// The first item is the default. It is replaced by the first URI from uris whose
				// platform string is among the items.
				int selectionIndex = 0;
				// if some uris are to be selected
				if (uris != null) {
					// initialize selection
					for (URI uri : uris) {
						// just take the first one that is valid in that context
						if (sortedResourcePaths.contains(uri.toPlatformString(true))) {
							selectionIndex = Arrays.asList(valueLabels).indexOf(uri.toPlatformString(true));
							break;
						}
					}
				}
				// Selecting programmatically does not notify the selection listener, so the path
				// and completion state are updated here.
				comboBox.select(selectionIndex);
				resourcePath = comboBox.getItem(selectionIndex);
				setPageComplete(isPageComplete());
			}

			// to avoid empty space at the end of the list
			final int visibleItemCount = 15;
			// The drop-down shows at most 15 rows, and fewer when there are fewer items, including
			// 0 for an empty list.
			if (valueLabels.length < visibleItemCount) {
				comboBox.setVisibleItemCount(valueLabels.length);
			} else {
				comboBox.setVisibleItemCount(visibleItemCount);
			}
		}
	}

	/**
	 * Compute and returns the resources path as a set of String.
	 * 
	 * @param activeTransaction
	 *            the transaction
	 * @return the set of the resources paths
	 */
	protected Set<String> computeResourcesPaths(CDOTransaction activeTransaction) {
		Set<String> resourcesPaths = new LinkedHashSet<String>();
		// A separate transaction is opened on the same CDO session over a fresh resource set. It
		// is closed here once the subclass has filled the set or failed, so subclasses must not
		// keep it.
		CDOTransaction localTransaction = activeTransaction.getSession().openTransaction(new ResourceSetImpl());
		try {
			computeResourcesPath(activeTransaction, resourcesPaths, localTransaction);
		} finally {
			localTransaction.close();
		}
		return resourcesPaths;
	}

	/**
	 * Computes a set of elements in order to complete the combo of proposed elements.
	 * 
	 * @param activeTransaction
	 *            The transaction used by the page
	 * @param resourcesPaths
	 *            The result of the method that serves to fill the combo
	 * @param localTransaction
	 *            The local transaction to be closed after the computation
	 */
	protected abstract void computeResourcesPath(CDOTransaction activeTransaction, Set<String> resourcesPaths,
			CDOTransaction localTransaction);

	/**
	 * Returns the path of a given resource.
	 * 
	 * @param cdoResourceNode
	 *            the resource node
	 * @return the corresponding path
	 */
	protected String getPath(CDOResourceNode cdoResourceNode) {
		// Returns the resource path part of the node's CDO URI.
		return CDOURIUtil.extractResourcePath(cdoResourceNode.getURI());
	}

	/**
	 * Returns the selected resourcePath.
	 * 
	 * @return the selected resourcePath
	 */
	public String getResourcePath() {
		return resourcePath;
	}
}
