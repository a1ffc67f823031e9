/*
 * Drives the collaborative preference page as a user would, in a non-blocking preference dialog.
 * The Add and Edit buttons open modal repository dialogs, so answer queues a filler on the event
 * loop before each press; the filler finds the dialog by its title, types the values and presses
 * OK. The test adds a repository, edits row 0 to make the new one the default, and presses the
 * preference dialog's OK. It then reads back the default repository config and the saved
 * repository properties. restore resets every preference key and removes the added alias, so runs
 * do not affect each other.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.preferences.CDOSiriusPreferencePage;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.preferences.RepositoryProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 37: the collaborative preference page, opened as Window > Preferences opens it, saves a new
 * repository and the default repository.
 */
public class PreferencePageTest {

	private static final String PAGE_ID = "fr.brarivan.dsl.viewpoint.collab.ui.preferences.CDOSiriusPreferencePage";

	/**
	 * Used as the added repository's alias and as the key that restore removes from the repository
	 * properties.
	 */
	private static final String ALIAS = "PreferencePageTest";

	@AfterEach
	public void restore() {
		// Every preference key goes back to its default, which undoes the default-repository
		// choice saved by the test.
		for (CDOSiriusPreferenceKeys key : CDOSiriusPreferenceKeys.values()) {
			CDOSiriusUIActivator.getDefault().getPreferenceStore().setToDefault(key.name());
		}
		// The saved properties are loaded, the alias removed and the file written back, so a
		// second run starts without the entry.
		RepositoryProperties properties = new RepositoryProperties();
		properties.loadProperties();
		properties.removeProperty(ALIAS);
		properties.writeProperties();
	}

	@Test
	public void addedRepositoryIsSavedAsDefault() {
		Shell workbenchShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(workbenchShell, PAGE_ID,
				new String[] { PAGE_ID }, null);
		// Without this, open would block until the dialog closed and the test could not drive it.
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertInstanceOf(CDOSiriusPreferencePage.class, dialog.getSelectedPage());
		Shell shell = dialog.getShell();
		Table table = (Table) find(shell, Table.class::isInstance).get(0);
		// The row count before the add, so the test can check for exactly one new row.
		int rows = table.getItemCount();

		// Pressing Add does not return while the modal dialog is open, so the filler has to be
		// queued first; it then runs inside that dialog's event loop.
		answer(Messages.NewRepositoryDialog_addDialogTitleLabel, ALIAS);
		press(shell, b -> Messages.RepositoryTableEditor_addButtonLabel.equals(b.getText()));
		assertEquals(rows + 1, table.getItemCount());

		// Row 0 is the default repository: editing it makes the new repository the default one.
		table.setSelection(0);
		// Setting a selection in code fires no event, so the Selection event is sent by hand for
		// the editor's listeners to enable Edit on row 0.
		table.notifyListeners(SWT.Selection, null);
		answer(Messages.NewRepositoryDialog_editDialogTitleLabel, "");
		press(shell, b -> Messages.RepositoryTableEditor_editButtonLabel.equals(b.getText()));
		// The preference dialog's OK applies the page, which is what writes the default repository
		// and the properties.
		press(shell, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()));

		RepositoryConfig config = CDOConfigUtils.createDefaultRepositoryConfig();
		// The host location joins host and port as typed by answer: teamhost and 2037 give
		// "teamhost:2037".
		assertEquals("teamhost:2037", config.getHostLocation());
		assertEquals("teamrepo", config.getRepositoryName());
		RepositoryProperties saved = new RepositoryProperties();
		saved.loadProperties();
		// The alias is stored with a URL made of connection type, host, port and repository name.
		assertEquals("tcp://teamhost:2037/teamrepo", saved.getProperties().getProperty(ALIAS));
	}

	/** Fills the next repository dialog with the given alias and teamhost:2037/teamrepo, then OK. */
	private static void answer(String title, String alias) {
		Display display = Display.getCurrent();
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell dialogShell : display.getShells()) {
					if (title.equals(dialogShell.getText())) {
						try {
							List<Control> texts = find(dialogShell, Text.class::isInstance);
							// The values go into the text fields in the order find returns them,
							// depth first: alias, host, port, then repository name.
							String[] values = { alias, "teamhost", "2037", "teamrepo" };
							for (int i = 0; i < values.length; i++) {
								((Text) texts.get(i)).setText(values[i]);
							}
							// The inner press of OK normally closes the dialog, and the finally
							// then only closes it if it is still open.
							press(dialogShell, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()));
						} finally {
							// Never leave a modal dialog open: the test fails instead of hanging.
							if (!dialogShell.isDisposed()) {
								dialogShell.close();
							}
						}
						return;
					}
				}
				// When no shell has the title yet, the runnable queues itself again and so checks
				// once per event-loop turn until the dialog appears.
				display.asyncExec(this);
			}
		});
	}

	/**
	 * Fires Selection on the first matching button found depth first, and throws an AssertionError
	 * when none matches.
	 */
	private static void press(Composite parent, Predicate<Button> which) {
		for (Control button : find(parent, c -> c instanceof Button && which.test((Button) c))) {
			button.notifyListeners(SWT.Selection, null);
			return;
		}
		throw new AssertionError("no such button"); //$NON-NLS-1$
	}

	/**
	 * Collects matches depth first, each control before its own children, so nested composites are
	 * searched too.
	 */
	private static List<Control> find(Composite parent, Predicate<Control> which) {
		List<Control> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (which.test(child)) {
				found.add(child);
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, which));
			}
		}
		return found;
	}
}
