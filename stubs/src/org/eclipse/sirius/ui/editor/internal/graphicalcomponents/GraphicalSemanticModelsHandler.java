/* Stand-in for Sirius' GraphicalSemanticModelsHandler (Sirius is not served by any registry). */
package org.eclipse.sirius.ui.editor.internal.graphicalcomponents;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/** The part of the session editor's page with the session's semantic models and their buttons. */
public class GraphicalSemanticModelsHandler {

	/** The label of the button creating a model. */
	public static final String NEW_LABEL = "New..."; //$NON-NLS-1$

	/** The label of the button adding a model. */
	public static final String ADD_LABEL = "Add..."; //$NON-NLS-1$

	/** The session of the page. */
	protected Session session;

	private final FormToolkit toolkit;

	/** A part on the session, built with the toolkit, for the editor's site. */
	public GraphicalSemanticModelsHandler(Session session, FormToolkit toolkit, IActionBars actionBars,
			ISelectionProvider selectionProvider, IWorkbenchSite site) {
		this.session = session;
		this.toolkit = toolkit;
	}

	/** Creates the section with the new and add buttons. */
	public void createControl(Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Models"); //$NON-NLS-1$
		Composite buttons = toolkit.createComposite(section);
		buttons.setLayout(new GridLayout(2, false));
		Button newButton = toolkit.createButton(buttons, NEW_LABEL, SWT.PUSH);
		// In this stub both buttons reach empty methods and change nothing; in Sirius they create
		// or add a semantic model.
		newButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> createAndRegisterNewSemanticModel()));
		Button addButton = toolkit.createButton(buttons, ADD_LABEL, SWT.PUSH);
		addButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> addExistingSemanticModel()));
		section.setClient(buttons);
	}

	/** Creates a semantic model and adds it to the session. */
	protected void createAndRegisterNewSemanticModel() {
	}

	/** Adds an existing semantic model to the session. */
	protected void addExistingSemanticModel() {
	}
}
