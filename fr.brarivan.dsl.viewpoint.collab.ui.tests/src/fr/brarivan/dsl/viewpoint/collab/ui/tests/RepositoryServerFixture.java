package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.ConnectionType;

import java.io.IOException;
import java.util.Properties;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.cdo.net4j.CDONet4jSessionConfiguration;
import org.eclipse.emf.cdo.net4j.CDONet4jUtil;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.net4j.tcp.TCPUtil;
import org.eclipse.net4j.util.security.PasswordCredentialsProvider;
import org.eclipse.sirius.business.api.session.DefaultLocalSessionCreationOperation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import stubs.server.RepositoryServer;

/**
 * Starts the repository server stand-in on a free localhost port, with the repositories "repo1"
 * (users alice and bob), "repo2" (bob) and "repo3" (alice, signing in with OpenID Connect's code
 * flow on a free HTTP port); answers the log-in dialogs the way a user would.
 */
final class RepositoryServerFixture {

	private RepositoryServerFixture() {
	}

	static RepositoryServer startServer() throws IOException {
		Properties settings = new Properties();
		// Port 0 takes a free port; callers read it back through getPort().
		settings.setProperty("port", "0");
		settings.setProperty("repositories", "repo1,repo2,repo3");
		settings.setProperty("repo1.users", "alice:alice-pwd,bob:bob-pwd");
		settings.setProperty("repo2.users", "bob:bob-pwd");
		settings.setProperty("repo3.users", "alice:alice-pwd");
		settings.setProperty("repo3.oidc", "pkce");
		// Also 0, so the sign-in HTTP port is free as well.
		settings.setProperty("http.port", "0");
		return new RepositoryServer(settings);
	}

	/**
	 * Answers the next log-in dialogs, in order, with the given user and passwords: fills the
	 * fields, leaves "remember me" unchecked and presses OK.
	 * 
	 * @return a counter of the dialogs answered so far
	 */
	static int[] answerLogInDialogs(String user, String... passwords) {
		return answerLogInDialogs(false, user, passwords);
	}

	/** Answers the next log-in dialogs as above, with "remember me" checked or not. */
	static int[] answerLogInDialogs(boolean rememberMe, String user, String... passwords) {
		Display display = Display.getCurrent();
		int[] next = { 0 };
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof fr.brarivan.dsl.viewpoint.collab.ui.credentials.UserValidationDialog && shell.isVisible()
						&& next[0] < passwords.length && !Boolean.TRUE.equals(shell.getData("answered"))) {
					shell.setData("answered", Boolean.TRUE);
					Text[] texts = findAll(shell, Text.class);
					// By widget order the user field comes first, the password second.
					texts[0].setText(user);
					texts[1].setText(passwords[next[0]++]);
					for (Button button : findAll(shell, Button.class)) {
						// Sets every check box in the dialog, which is taken as the remember-me
						// box.
						if ((button.getStyle() & SWT.CHECK) != 0) {
							button.setSelection(rememberMe);
						}
					}
					for (Button button : findAll(shell, Button.class)) {
						if (IDialogConstants.OK_LABEL.equals(button.getText())) {
							button.notifyListeners(SWT.Selection, null);
						}
					}
				}
			}
			// Polling goes on until every password is used; a caller writing the number of
			// passwords into the counter ends it.
			if (next[0] < passwords.length) {
				display.timerExec(50, poll[0]);
			}
		};
		display.timerExec(50, poll[0]);
		// The array is the poll's own counter, so the caller sees it grow as dialogs are answered.
		return next;
	}

	/**
	 * Opens a session on "repo1" through the CDO client, as the given user of the fixture (password
	 * "user-pwd"), standing in for another user's IDE.
	 */
	static CDOSession openCDOSession(RepositoryServer server, String user) {
		CDONet4jSessionConfiguration configuration = CDONet4jUtil.createNet4jSessionConfiguration();
		configuration.setConnector(TCPUtil.getConnector("localhost:" + server.getPort()));
		configuration.setRepositoryName("repo1");
		// Follows the "user-pwd" rule of the users set up in startServer.
		configuration.setCredentialsProvider(new PasswordCredentialsProvider(user, user + "-pwd"));
		return configuration.openNet4jSession();
	}

	/**
	 * Creates a project with a representations file, opens its session and connects it to "repo1"
	 * as alice.
	 */
	static CollaborativeSession openConnectedSession(RepositoryServer server, String projectName) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		// create() fails if the project exists, so each test needs its own project name.
		project.create(null);
		project.open(null);
		DefaultLocalSessionCreationOperation operation = new DefaultLocalSessionCreationOperation(
				URI.createPlatformResourceURI(projectName + "/representations.aird", true), new NullProgressMonitor());
		operation.execute();
		CollaborativeSession session = (CollaborativeSession) operation.getCreatedSession();
		// Scheduled before connect(), which opens the log-in dialog modally.
		answerLogInDialogs("alice", "alice-pwd");
		session.connect(CDOConfigUtils.createRepositoryConfig("localhost", String.valueOf(server.getPort()), "repo1",
				ConnectionType.TCP));
		return session;
	}

	/**
	 * Drives the next wizard dialog that opens (one opened by the program, blocking): runs the
	 * steps on it, then closes it if the steps left it open.
	 */
	static void driveNextWizardDialog(Consumer<WizardDialog> steps) {
		Display display = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof WizardDialog && shell.isVisible()) {
					WizardDialog dialog = (WizardDialog) shell.getData();
					try {
						steps.accept(dialog);
					} finally {
						if (!shell.isDisposed()) {
							dialog.close();
						}
					}
					return;
				}
			}
			display.timerExec(50, poll[0]);
		};
		display.timerExec(50, poll[0]);
	}

	/** Returns the comments of the repository's commits, oldest first, as the session reads them. */
	static java.util.List<String> commitComments(CDOSession session) {
		java.util.List<String> comments = new java.util.ArrayList<>();
		// The 0 to Long.MAX_VALUE time range covers every commit.
		session.getCommitInfoManager().getCommitInfos(null, 0, Long.MAX_VALUE, info -> comments.add(info.getComment()));
		return comments;
	}

	/** Answers the dialog of the type when it opens. */
	static void answer(Class<?> dialogType, Consumer<Shell> steps) {
		for (Shell shell : Display.getCurrent().getShells()) {
			if (dialogType.isInstance(shell.getData()) && shell.isVisible()) {
				steps.accept(shell);
				return;
			}
		}
		// Retries every 50 ms with no time limit.
		Display.getCurrent().timerExec(50, () -> answer(dialogType, steps));
	}

	/** Presses the dialog button with the label, as a user clicks it. */
	static void press(Shell shell, String label) {
		for (Button button : findAll(shell, Button.class)) {
			if (label.equals(button.getText())) {
				// notifyListeners reaches disabled buttons too, so the check stops a click no user
				// could make.
				if (!button.isEnabled()) {
					throw new IllegalStateException("Disabled button " + label);
				}
				button.notifyListeners(SWT.Selection, null);
				return;
			}
		}
		throw new IllegalStateException("No button " + label);
	}

	/** Shows the menu and its submenus along the labels, as a user opens them, and selects the last. */
	static void selectMenuItem(Menu menu, String... labels) {
		for (String label : labels) {
			// SWT.Show lets menus that build their items on show fill them before the lookup.
			menu.notifyListeners(SWT.Show, new Event());
			MenuItem found = java.util.Arrays.stream(menu.getItems()).filter(item -> label.equals(item.getText())).findFirst()
					.orElseThrow(() -> new AssertionError("No menu item " + label));
			// Only a leaf item is selected; a cascade item just leads to its submenu.
			if (found.getMenu() == null) {
				found.notifyListeners(SWT.Selection, new Event());
			}
			menu = found.getMenu();
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Control> T[] findAll(Composite parent, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<>();
		collect(parent, type, found);
		// An array of the runtime type, so callers can use it as T[].
		return found.toArray((T[]) java.lang.reflect.Array.newInstance(type, found.size()));
	}

	private static <T extends Control> void collect(Composite parent, Class<T> type, java.util.List<T> found) {
		// Depth-first in child order, which the callers' fixed indexes rely on.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				collect((Composite) child, type, found);
			}
		}
	}

	/**
	 * Closes, for the next 10 seconds, the "Network Failure" dialogs that stopping the server opens
	 * while a session works with it, as a user dismisses them.
	 */
	static void closeNetworkFailureDialogs() {
		closeDialogs(fr.brarivan.dsl.viewpoint.collab.ui.api.Messages.UISiriusRemoteExceptionHandler_networkBreakdownDialogTitle);
	}

	/**
	 * Closes, for the next 10 seconds, the dialogs of the given title, as a user dismisses them.
	 * 
	 * @return the texts of the dialogs closed so far, one for each
	 */
	static java.util.List<String> closeDialogs(String title) {
		Display display = Display.getCurrent();
		// Dialogs are closed until 10 seconds from now, whenever they appear.
		long end = System.currentTimeMillis() + 10000;
		java.util.List<String> texts = new java.util.ArrayList<>();
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (title.equals(shell.getText()) && shell.isVisible()) {
					// All label texts of the dialog, joined with no separator.
					texts.add(String.join("", java.util.Arrays.stream(findAll(shell, org.eclipse.swt.widgets.Label.class))
							.map(org.eclipse.swt.widgets.Label::getText).toArray(String[]::new)));
					shell.close();
				}
			}
			if (System.currentTimeMillis() < end) {
				display.timerExec(50, poll[0]);
			}
		};
		display.timerExec(50, poll[0]);
		return texts;
	}
}
