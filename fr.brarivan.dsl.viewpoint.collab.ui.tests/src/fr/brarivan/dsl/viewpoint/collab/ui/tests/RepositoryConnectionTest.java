/*
 * Tests the repository location page of the File > New connect wizard. Each test opens the page,
 * types localhost, a port and a repository name, sends Selection to the test-connection button and
 * reads the status label, while timers set up beforehand answer the log-in, cancel and
 * secure-storage dialogs that open modally during that call. testConnection also checks that the
 * page is complete exactly when the status is the OK message. One server serves most tests; the
 * remembered-password test starts a second and clears the secure storage node afterwards. The
 * alias test writes a saved alias to the repository properties and removes it again.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.EnterRepositoryLocationWizardPage;
import fr.brarivan.dsl.viewpoint.collab.ui.credentials.UserValidationDialog;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.preferences.RepositoryProperties;

import java.io.IOException;
import java.net.ServerSocket;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Jobs 3 and 39: the repository location page, as the connect wizard shows it, tests its connection,
 * logging in through the credentials provider that the UI activator registers, which remembers a
 * password in the secure storage.
 */
public class RepositoryConnectionTest {

	/**
	 * Shared by the tests of this class and closed after the last one.
	 */
	private static RepositoryServer server;

	@BeforeAll
	public static void startServer() throws IOException {
		server = RepositoryServerFixture.startServer();
	}

	@AfterAll
	public static void stopServer() throws IOException {
		server.close();
	}

	@Test
	public void connectsToARunningRepository() {
		// Armed before the connection test, since the log-in dialog opens during the button's
		// Selection handling and the poller keeps retrying every 50 ms until it answers.
		RepositoryServerFixture.answerLogInDialogs("alice", "alice-pwd");
		assertEquals(Messages.EnterRepositoryLocationWizardPage_connectionStatusOk,
				testConnection(String.valueOf(server.getPort()), "repo1"));
	}

	@Test
	public void refusesAPortWhereNothingListens() throws IOException {
		int closedPort;
		// Port 0 makes the socket take a free port; try-with-resources closes it, so nothing
		// listens there any more when the page connects.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// Only the prefix is fixed; the rest of the status carries the failure's details.
		assertTrue(testConnection(String.valueOf(closedPort), "repo1").startsWith("Cannot connect"));
	}

	@Test
	public void refusesAnUnknownRepository() {
		RepositoryServerFixture.answerLogInDialogs("alice", "alice-pwd");
		// The whole status text is compared, including the repository name it echoes.
		assertEquals("Repository not found: nosuchrepo", testConnection(String.valueOf(server.getPort()), "nosuchrepo"));
	}

	@Test
	public void asksOnceMoreAfterAWrongPasswordThenReportsTheFailure() {
		// repo2 only accepts bob:bob-pwd, so both answers are refused; the returned counter counts
		// the dialogs answered.
		int[] answered = RepositoryServerFixture.answerLogInDialogs("bob", "wrong", "wrong again");
		assertEquals("Access denied for user bob", testConnection(String.valueOf(server.getPort()), "repo2"));
		// 2 means the dialog was shown exactly twice, the first try and one retry.
		assertEquals(2, answered[0]);
	}

	/** With no password stored, cancelling the log-in dialog fails the connection as a refused log-in. */
	@Test
	public void aCancelledLogInFailsTheConnection() {
		Display display = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		// Cancels the first visible log-in dialog, then stops; until one appears it reschedules
		// itself every 50 ms. The array lets the lambda refer to itself.
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof UserValidationDialog && shell.isVisible()) {
					RepositoryServerFixture.press(shell, IDialogConstants.CANCEL_LABEL);
					return;
				}
			}
			display.timerExec(50, poll[0]);
		};
		display.timerExec(50, poll[0]);
		// Cancelling sends no user name, so the status ends with "user " and a trailing space.
		assertEquals("Access denied for user ", testConnection(String.valueOf(server.getPort()), "repo1"));
	}

	@Test
	public void aRememberedPasswordServesTheNextConnection() throws Exception {
		// try-with-resources closes this second server at the end; finally clears the stored
		// password even if an assertion fails.
		try (RepositoryServer other = RepositoryServerFixture.startServer()) {
			// Remember me checked, so a successful log-in stores the password, which opens the
			// secure storage dialogs answered next.
			RepositoryServerFixture.answerLogInDialogs(true, "bob", "bob-pwd");
			answerTheSecureStorage();
			assertEquals(Messages.EnterRepositoryLocationWizardPage_connectionStatusOk,
					testConnection(String.valueOf(other.getPort()), "repo2"));
			// The next connection takes the remembered password: a log-in dialog would get wrong ones.
			int[] asked = RepositoryServerFixture.answerLogInDialogs("bob", "wrong", "wrong");
			assertEquals(Messages.EnterRepositoryLocationWizardPage_connectionStatusOk,
					testConnection(String.valueOf(other.getPort()), "repo1"));
			assertEquals(0, asked[0]);
			// Setting the counter to 2, the number of passwords given, stops the poller from
			// rescheduling itself.
			asked[0] = 2; // no dialog left to answer
		} finally {
			// Removes the stored credentials so that later tests get the log-in dialog again.
			SecurePreferencesFactory.getDefault().node("fr.brarivan.dsl.viewpoint.collab").removeNode(); //$NON-NLS-1$
		}
	}

	/** Answers the secure storage as a user does: a new master password, and no password hint. */
	private static void answerTheSecureStorage() {
		Display display = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		// Fills every text field of the Secure Storage dialog with the same master password, so a
		// new password and its confirmation match, and presses OK. It only stops after answering
		// No to the hint dialog, polling every 50 ms until then.
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && "Secure Storage".equals(shell.getText())) { //$NON-NLS-1$
					for (Text text : RepositoryServerFixture.findAll(shell, Text.class)) {
						text.setText("master-pwd"); //$NON-NLS-1$
					}
					RepositoryServerFixture.press(shell, IDialogConstants.OK_LABEL);
				} else if (shell.isVisible() && "Secure Storage - Password Hint Needed".equals(shell.getText())) { //$NON-NLS-1$
					RepositoryServerFixture.press(shell, IDialogConstants.NO_LABEL);
					return;
				}
			}
			display.timerExec(50, poll[0]);
		};
		display.timerExec(50, poll[0]);
	}

	@Test
	public void choosingASavedAliasFillsItsLocation() {
		RepositoryProperties properties = new RepositoryProperties();
		properties.loadProperties();
		// A saved alias the location page offers in its combo; removed and written back in the
		// finally block.
		properties.setProperty("saved", "tcp://teamhost:2037/teamrepo"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.writeProperties();
		WizardDialog dialog = openLocationPage();
		EnterRepositoryLocationWizardPage page = (EnterRepositoryLocationWizardPage) dialog.getCurrentPage();
		try {
			Combo aliases = RepositoryServerFixture.findAll((Composite) page.getControl(), Combo.class)[0];
			// indexOf is -1 if the combo does not offer the alias.
			aliases.select(aliases.indexOf("saved")); //$NON-NLS-1$
			// select() fires no event; the page fills the fields only from this Selection event.
			aliases.notifyListeners(SWT.Selection, null);
			Text[] fields = RepositoryServerFixture.findAll((Composite) page.getControl(), Text.class);
			assertEquals("teamhost", fields[0].getText()); //$NON-NLS-1$
			assertEquals("2037", fields[1].getText()); //$NON-NLS-1$
			assertEquals("teamrepo", fields[2].getText()); //$NON-NLS-1$
		} finally {
			dialog.close();
			properties.removeProperty("saved"); //$NON-NLS-1$
			properties.writeProperties();
		}
	}

	/** Opens the connect wizard of File > New on its location page. */
	private static WizardDialog openLocationPage() {
		INewWizard wizard;
		try {
			// Created through the new-wizard registry by id, as File > New does; the CoreException
			// is wrapped so callers need not declare it.
			wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
					.findWizard("fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.ConnectToRemoteWizard").createWizard(); //$NON-NLS-1$
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// Non-blocking open, so the test goes on on the UI thread with the page showing.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Opens the page on localhost:port/repository, presses "test connection", returns the status. */
	private static String testConnection(String port, String repository) {
		WizardDialog dialog = openLocationPage();
		EnterRepositoryLocationWizardPage page = (EnterRepositoryLocationWizardPage) dialog.getCurrentPage();
		try {
			// The location, port and repository name fields, as a user fills them.
			Text[] fields = RepositoryServerFixture.findAll((Composite) page.getControl(), Text.class);
			fields[0].setText("localhost"); //$NON-NLS-1$
			fields[1].setText(port);
			fields[2].setText(repository);
			String status = null;
			for (Button button : RepositoryServerFixture.findAll(dialog.getShell(), Button.class)) {
				if (Messages.EnterRepositoryLocationWizardPage_testConnectionButtonLabel.equals(button.getText())) {
					// The connection test runs inside this call, including any modal log-in dialog
					// the timers answer, so the status is ready right after it.
					button.notifyListeners(SWT.Selection, null);
					// The button is followed by the status icon, then the status label.
					status = ((Label) button.getParent().getChildren()[2]).getText();
				}
			}
			// Ties the page's completeness to the status: complete if and only if the status is
			// the OK message.
			assertEquals(Messages.EnterRepositoryLocationWizardPage_connectionStatusOk.equals(status),
					page.isPageComplete());
			return status;
		} finally {
			// Closed even when an assertion fails, so no wizard stays open for the next test.
			dialog.close();
		}
	}
}
