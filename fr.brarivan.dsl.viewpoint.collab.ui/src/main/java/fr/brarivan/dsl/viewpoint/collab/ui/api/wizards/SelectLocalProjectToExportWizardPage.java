/*
 * Lets the user tick exactly one local modeling project to export, and collects two export
 * options. The checkbox tree is rooted at the workspace root and shows a flat list, because the
 * content provider returns the local modeling projects for the root and no children for a project.
 * Each check or uncheck updates the ordered set selectedProjects, and updateErrorMessage then
 * derives the error text and page completion from the set's size. The constructor seeds both
 * option flags from the owning ExportModelToRemoteWizard. The two checkbox listeners write back
 * into the same flags, which the wizard reads through the getters.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import com.google.common.collect.Iterables;

import fr.brarivan.dsl.viewpoint.collab.internal.util.SharedModelingProjectUtil;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.common.ui.tools.api.util.SWTUtil;
import org.eclipse.sirius.ext.base.Option;
import org.eclipse.sirius.viewpoint.provider.SiriusEditPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Allows the selection of a local {@link IProject} to share on Remote repository.
 */
public class SelectLocalProjectToExportWizardPage extends WizardPage {

	/**
	 * Both icon paths are resolved through the Sirius plugin, and SelectImagesToExportWizardPage
	 * uses them too.
	 */
	public static final String ICONS_PREFERENCES_HELP = "icons/full/others/prefshelp.gif"; //$NON-NLS-1$

	public static final String ICONS_INFORMATION = "icons/full/others/information.gif"; //$NON-NLS-1$

	/**
	 * One shared zero-length array, returned as the children of every project so each project
	 * shows as a leaf.
	 */
	private static final Object[] EMPTY_ARRAY = new Object[] {};

	/**
	 * If true, the connection wizard will be opened after the export.
	 */
	protected boolean openConnectWizard = true;

	/**
	 * If true, existing resources on Remote repository will be overridden.
	 */
	protected boolean overrideExistingResources;

	/**
	 * The selected local projects.
	 */
	private Collection<IProject> selectedProjects = new LinkedHashSet<IProject>();

	private CheckboxTreeViewer treeViewer;

	/**
	 * Used once, to pre-check projects when the viewer is built; toList is called on it, so it
	 * must not be null.
	 */
	private IStructuredSelection initialSelection;

	/**
	 * Creates the page.
	 * 
	 */
	public SelectLocalProjectToExportWizardPage(
			String pageName,
			IStructuredSelection selection,
			ExportModelToRemoteWizard exportModelToRemoteWizard) {
		super(pageName);
		setDescription(Messages.SelectLocalProjectToExportWizardPage_description);
		this.initialSelection = selection;
		// Reading the wizard's defaults here lets the checkboxes show them when they are created
		// later.
		openConnectWizard = exportModelToRemoteWizard
				.shouldConnectToExportedProject();
		overrideExistingResources = exportModelToRemoteWizard
				.shouldOverrideExistingResources();
	}

	public void createControl(Composite parent) {
		Composite control = SWTUtil.createCompositeBothFill(parent, 1, true);

		createLocalProjectViewer(control);

		/* Wrapper for the other controls */
		Composite group = new Composite(control, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
		createOverrideExistingResourcesButton(group);
		createConnectToExportedProjectButton(group);

		setControl(control);
	}

	private void createLocalProjectViewer(Composite parent) {
		// Label
		Label localProjectLabel = new Label(parent, SWT.NONE);
		localProjectLabel
				.setText(Messages.SelectLocalProjectToExportWizardPage_modelingProjectToExportLabel);

		// Tree
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = 150;
		treeViewer = new CheckboxTreeViewer(parent, SWT.BORDER);
		treeViewer.getTree().setLayoutData(gridData);

		treeViewer.setContentProvider(new ModelingProjectContentProvider());
		// Every element gets the same local-project icon; anything that is not an IProject gets an
		// empty label.
		treeViewer.setLabelProvider(new LabelProvider() {
			public Image getImage(Object element) {
				return CDOSiriusUIActivator.getDefault().getImage(
						IImageKeys.PROJECT_LOCAL_IMAGE_DESCRIPTOR);
			}

			public String getText(Object element) {
				if (element instanceof IProject) {
					return ((IProject) element).getName();
				} else {
					return ""; //$NON-NLS-1$
				}
			}
		});

		treeViewer.addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Clears the old message first, because updateErrorMessage sets a message only for
				// zero or several projects and never clears it.
				setErrorMessage(null);
				if (event.getChecked()) {
					selectedProjects.add((IProject) event.getElement());
				} else {
					// A LinkedHashSet keeps insertion order and ignores duplicates, so re-checking
					// a project does not count it twice.
					selectedProjects.remove(event.getElement());
				}
				updateErrorMessage();
			}
		});

		// Setting the workspace root as input makes getElements return the local modeling projects
		// as top-level rows.
		treeViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());

		Iterable<IProject> projects = Iterables.filter(
				initialSelection.toList(), IProject.class);

		for (IProject project : projects) {
			treeViewer.setChecked(project, true);
			// Every IProject in the initial selection is ticked in the viewer, but only local
			// modeling projects are counted. A ticked plain project therefore does not make the
			// page complete.
			if (SharedModelingProjectUtil.isLocalModelingProject(project)) {
				selectedProjects.add(project);
			}
		}
		// Sets the initial error and completion state; with exactly one counted project no message
		// is shown.
		updateErrorMessage();
	}

	private final class ModelingProjectContentProvider implements
			ITreeContentProvider {
		@Override
		public void dispose() {

		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

		@Override
		public Object[] getChildren(Object parentElement) {
			// Only a non-project parent, such as the workspace root input, yields the project
			// list, which keeps the tree one level deep.
			if (!(parentElement instanceof IProject)) {
				return SharedModelingProjectUtil.getLocalModelingProjects()
						.toArray();
			}

			return EMPTY_ARRAY;
		}

		@Override
		public Object getParent(Object element) {
			// Null is enough because the list is flat and every project sits directly under the
			// input.
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return !(element instanceof IProject);
		}

		@Override
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}
	}

	private void updateErrorMessage() {

		// Example: zero checked gives the no-selection error, two gives the multiple-selection
		// error, and one leaves the message as it was.
		if (selectedProjects.isEmpty()) {
			setErrorMessage(Messages.SelectLocalProjectToExportWizardPage_noSelectedModelingProjectError);
		} else if (selectedProjects.size() > 1) {
			setErrorMessage(Messages.SelectLocalProjectToExportWizardPage_multipleSelectedModelingProjectsError);
		}

		// Finish is enabled only for exactly one project, which matches the single-element case of
		// getSelectedProject.
		setPageComplete(selectedProjects.size() == 1);
	}

	/**
	 * Create the checkbox button to override the existing resources on remote.
	 * 
	 * @param parent
	 */
	protected void createOverrideExistingResourcesButton(Composite parent) {
		final Button button = new Button(parent, SWT.CHECK);
		button.setText(Messages.SelectLocalProjectToExportWizardPage_remoteResourceOverrideText);
		button.setImage(getHelpIcon());
		button.setToolTipText(Messages.SelectLocalProjectToExportWizardPage_remoteResourceOverrideTooltip);
		// Both normal and default selection copy the button state, so the flag matches the box
		// however the user toggles it.
		button.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				overrideExistingResources = button.getSelection();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				overrideExistingResources = button.getSelection();
			}
		});
		button.setSelection(overrideExistingResources);
	}

	/**
	 * Create the checkbox button to open the connection wizard after clicking
	 * on the Finish button.
	 * 
	 * @param parent
	 */
	protected void createConnectToExportedProjectButton(Composite parent) {
		final Button button = new Button(parent, SWT.CHECK);
		button.setText(Messages.SelectLocalProjectToExportWizardPage_connectionWizardAfterExportLabel);
		button.setImage(getHelpIcon());
		button.setToolTipText(Messages.SelectLocalProjectToExportWizardPage_connectionWizardAfterExportTooltip);
		button.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openConnectWizard = button.getSelection();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				openConnectWizard = button.getSelection();
			}
		});
		button.setSelection(openConnectWizard);
	}

	protected Image getHelpIcon() {
		ImageDescriptor imageDescriptor = SiriusEditPlugin.Implementation
				.findImageDescriptor(ICONS_PREFERENCES_HELP);
		return SiriusEditPlugin.getPlugin().getImage(imageDescriptor);
	}

	/**
	 * Converts the Sirius Option into a java.util.Optional. A project that is not a modeling
	 * project gives an empty result, and Optional.of throws NullPointerException if getSession
	 * returns null.
	 */
	protected static Optional<Session> getSession(IProject project) {
		
		final Option<ModelingProject> modelingProject = ModelingProject
				.asModelingProject(project);
		
		Optional<Session> result;
		
		if (modelingProject.some()){
			result =  Optional.of(modelingProject.get().getSession());
		}else {
			result = Optional.empty();
		}
		
		return result;
	}

	/**
	 * Return true if opening the connection wizard after clicking on the Finish
	 * button.
	 * 
	 * @return
	 */
	public boolean isOpenConnectWizard() {
		return openConnectWizard;
	}

	/**
	 * Return true if existing resources in the exported project must be
	 * overridden on Remote repository.
	 * 
	 * @return
	 */
	public boolean isOverrideExistingResources() {
		return overrideExistingResources;
	}

	/**
	 * Get the selected local project. Can be null.
	 * 
	 * @return null or a local project.
	 */
	public IProject getSelectedProject() {
		// Returns null for zero or several projects; with one project the iterator yields that
		// single element.
		return selectedProjects.size() == 1 ? selectedProjects.iterator()
				.next() : null;
	}

	/**
	 * Displays an error message in the wizard page.
	 * 
	 * @param message
	 *            the message to display.
	 */
	public void displayError(final String message) {
		final WizardPage page = this;
		// A null shell means the page has no control yet, so the message is dropped; syncExec
		// blocks the caller until the UI thread applies it.
		if (getShell() != null && getShell().getDisplay() != null) {
			getShell().getDisplay().syncExec(new Runnable() {

				public void run() {
					page.setErrorMessage(message);
				}
			});
		}
	}
}
