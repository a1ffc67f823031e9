package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * The user at the system web browser, as the workbench's browser support: on the sign-in page it
 * is asked to open, it submits a user and password and follows the redirects (HTTP client, no
 * browser engine). It can also tamper with the PKCE code challenge on the way.
 */
public class UserBrowserSupport extends AbstractWorkbenchBrowserSupport {

	/**
	 * Set by signInAs. These fields are volatile so that values written by the test thread are
	 * seen by whichever thread calls openURL.
	 */
	static volatile String user;

	static volatile String password;

	static volatile boolean tamperWithCodeChallenge;

	/** The last page the browser showed. */
	static volatile String lastPage;

	/**
	 * Also clears lastPage, so a page from an earlier sign-in is not read as the result of this
	 * one.
	 */
	static void signInAs(String userName, String userPassword, boolean tamper) {
		user = userName;
		password = userPassword;
		tamperWithCodeChallenge = tamper;
		lastPage = null;
	}

	@Override
	public IWebBrowser createBrowser(int style, String browserId, String name, String tooltip) {
		// Style, name and tooltip are ignored.
		return createBrowser(browserId);
	}

	@Override
	public IWebBrowser createBrowser(String browserId) {
		return new IWebBrowser() {
			@Override
			public void openURL(URL url) throws PartInitException {
				String target = url.toString();
				// Replaces only the first code_challenge value, up to the next &, and keeps the
				// rest of the URL. A URL without that parameter is left unchanged.
				if (tamperWithCodeChallenge) {
					target = target.replaceFirst("code_challenge=[^&]*", "code_challenge=tampered");
				}
				// URLEncoder.encode throws NullPointerException on a null user or password, so
				// signInAs must run before the browser is asked to open a page.
				String form = "user=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&password="
						+ URLEncoder.encode(password, StandardCharsets.UTF_8);
				try {
					// Every request is a POST of the form, including the first one to the sign-in
					// page. Redirect.NORMAL follows redirects except from HTTPS to HTTP.
					lastPage = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
							.send(HttpRequest.newBuilder(URI.create(target))
									.header("Content-Type", "application/x-www-form-urlencoded")
									.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString())
							.body();
				} catch (IOException | InterruptedException e) {
					// PartInitException is the only checked exception openURL may throw, so both
					// failures are wrapped in it.
					throw new PartInitException(e.getMessage(), e);
				}
			}

			@Override
			public String getId() {
				return browserId;
			}

			@Override
			public boolean close() {
				return true;
			}
		};
	}
}
