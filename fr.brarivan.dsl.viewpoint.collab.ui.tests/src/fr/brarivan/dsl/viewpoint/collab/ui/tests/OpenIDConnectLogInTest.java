package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.ConnectionType;

import java.io.IOException;

import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.net4j.util.security.NotAuthenticatedException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.server.RepositoryServer;

/**
 * Jobs 40-41: a repository that asks for OpenID Connect's code flow with PKCE logs the user in
 * through the system browser (the user, played by {@link UserBrowserSupport}) and the loopback
 * server; each test has its own server, so no credentials are cached from another test.
 */
public class OpenIDConnectLogInTest {

	private RepositoryServer server;

	@BeforeEach
	public void startServer() throws IOException {
		server = RepositoryServerFixture.startServer();
	}

	@AfterEach
	public void stopServer() throws IOException {
		server.close();
	}

	@Test
	public void logsInWithTheUserOfTheIDToken() {
		UserBrowserSupport.signInAs("alice", "alice-pwd", false);
		// The log-in happens inside getCurrentCDOSession, through the browser that
		// UserBrowserSupport plays.
		CDOSession session = repositoryManager().getCurrentCDOSession();
		try {
			assertEquals("alice", session.getUserID());
			// The page is passed as the failure message, so a failed run shows what the browser
			// got.
			assertTrue(UserBrowserSupport.lastPage.contains("You are logged in as <strong>alice</strong>"), UserBrowserSupport.lastPage);
		} finally {
			session.close();
		}
	}

	@Test
	public void refusesAWrongVerifierAndShowsTheTokenError() {
		UserBrowserSupport.signInAs("alice", "alice-pwd", true);
		try {
			// The session is closed only in case it was wrongly opened; the expected path is the
			// exception.
			repositoryManager().getCurrentCDOSession().close();
			fail("Logged in with a wrong PKCE verifier");
		} catch (NotAuthenticatedException e) {
			// Refused by the repository: the code flow gave no token.
		}
		// Even when refused, the browser still ends on a page that shows the token endpoint's
		// error.
		assertTrue(UserBrowserSupport.lastPage.contains("<code>invalid_grant</code>"), UserBrowserSupport.lastPage);
		assertTrue(UserBrowserSupport.lastPage.contains("PKCE code verifier does not match"), UserBrowserSupport.lastPage);
	}

	private CDORepositoryManager repositoryManager() {
		// A new manager for each call, pointed at this test's own server and port, so nothing is
		// reused between tests.
		return new CDORepositoryManager(CDOConfigUtils.createRepositoryConfig("localhost", String.valueOf(server.getPort()),
				"repo3", ConnectionType.TCP));
	}
}
