/*
 * Serves the browser redirect that ends an OpenID Connect authorization code login, and answers
 * with an HTML page saying whether the login worked. service reads the code and state query
 * parameters. When code is missing, it shows the error parameters the provider sent. Otherwise it
 * trades the code for tokens through the activator's code flow support and shows the returned user
 * ID. A failed exchange arrives as OpenIDConnectAccessTokenException; its TokenError fields pass
 * through both getErrorBody methods, which fill blanks with n/a and HTML-escape them for
 * ERROR_BODY.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.credentials.oidc.code;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;

import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.sirius.common.tools.api.util.StringUtil;

public class LoginAuthServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Shown in the error page for any error field that is null or empty.
	 */
	private static final String N_A = "n/a";

	/**
	 * Template for String.formatted: %1$s is the application name (used twice), %2$s the page
	 * title, and %3$s to %5$s the error code, description and info URI. Literal percent signs in
	 * the CSS are doubled as %% so that formatting leaves a single one, e.g. width: 90%%; becomes
	 * width: 90%;.
	 */
	private static final String ERROR_BODY = """
			<html>
			  <head>
			    <title>%2$s</title>
			    <style>
			      body {
			        font-family: -apple-system, BlinkMacSystemFont, "Segoe UI", Roboto, Helvetica, Arial, sans-serif;
			        background-color: #f9f9f9;
			        color: #333;
			        display: flex;
			        flex-direction: column;
			        align-items: center;
			        padding-top: 50px;
			        margin: 0;
			      }
			      .container {
			        background-color: white;
			        padding: 40px 30px;
			        border-radius: 8px;
			        box-shadow: 0 4px 6px rgba(0,0,0,0.1);
			        max-width: 600px;
			        width: 90%%;
			        text-align: center;
			      }
			      .icon {
			        font-size: 60px;
			        line-height: 60px;
			        color: #d32f2f;
			        margin-bottom: 20px;
			      }
			      h2 {
			        color: #d32f2f;
			        margin-top: 0;
			        margin-bottom: 10px;
			      }
			      .message {
			        font-size: 1.1em;
			        margin-bottom: 30px;
			        line-height: 1.5;
			      }
			      .error-details {
			        background-color: #fff5f5;
			        border: 1px solid #ffcdd2;
			        border-radius: 4px;
			        padding: 15px;
			        margin-bottom: 30px;
			        font-weight: 500;
			        text-align: left;
			      }
			      table {
			        width: 100%%;
			        border-collapse: collapse;
			      }
			      td {
			        padding: 8px 5px;
			        vertical-align: top;
			      }
			      td.label {
			        font-weight: bold;
			        color: #555;
			        white-space: nowrap;
			        width: 140px;
			      }
			      td.value {
			        word-break: break-word;
			      }
			      .footer {
			        color: #666;
			        font-size: 0.9em;
			        margin-top: 20px;
			        border-top: 1px solid #eee;
			        padding-top: 20px;
			      }
			      a {
			        color: #d32f2f;
			        text-decoration: underline;
			      }
			      strong {
			        color: #000;
			      }
			    </style>
			  </head>
			  <body>
			    <div class="container">
			    <div class="icon">&#10008;</div>

			      <h2>Authentication Failed</h2>

			      <p class="message">
			        Authentication initiated from <strong>%1$s</strong> failed.
			      </p>

			      <div class="error-details">
			        <table>
			          <tbody>
			            <tr>
			              <td class="label">Error:</td>
			              <td class="value"><code>%3$s</code></td>
			            </tr>
			            <tr>
			              <td class="label">Description:</td>
			              <td class="value">%4$s</td>
			            </tr>
			            <tr>
			              <td class="label">More Info:</td>
			              <td class="value">%5$s</td>
			            </tr>
			          </tbody>
			        </table>
			      </div>

			      <p class="footer">
			        You can close this browser tab and return to <strong>%1$s</strong>.
			      </p>
			    </div>
			  </body>
			</html>
			""";
	
	/**
	 * Same layout and placeholder rules as ERROR_BODY, except that %3$s is the user ID returned by
	 * the token exchange and there is no %4$s or %5$s.
	 */
	private static final String SUCCESS_BODY = """
			<html>
			  <head>
			    <title>%2$s</title>
			    <style>
			      body {
			        font-family: -apple-system, BlinkMacSystemFont, "Segoe UI", Roboto, Helvetica, Arial, sans-serif;
			        background-color: #f9f9f9;
			        color: #333;
			        display: flex;
			        flex-direction: column;
			        align-items: center;
			        padding-top: 50px;
			        margin: 0;
			      }
			      .container {
			        background-color: white;
			        padding: 40px 30px;
			        border-radius: 8px;
			        box-shadow: 0 4px 6px rgba(0,0,0,0.1);
			        max-width: 600px;
			        width: 90%%;
			        text-align: center;
			      }
			      .icon {
			        font-size: 60px;
			        line-height: 60px;
			        color: #2e7d32;
			        margin-bottom: 20px;
			      }
			      h2 {
			        color: #2e7d32;
			        margin-top: 0;
			        margin-bottom: 10px;
			      }
			      .message {
			        font-size: 1.1em;
			        margin-bottom: 30px;
			        line-height: 1.5;
			      }
			      .user-info {
			        background-color: #e8f5e9;
			        border: 1px solid #c8e6c9;
			        color: #2e7d32;
			        padding: 15px;
			        border-radius: 4px;
			        display: inline-block;
			        margin-bottom: 30px;
			        font-weight: 500;
			      }
			      .footer {
			        color: #666;
			        font-size: 0.9em;
			        margin-top: 20px;
			        border-top: 1px solid #eee;
			        padding-top: 20px;
			      }
			      strong {
			        color: #000;
			      }
			    </style>
			  </head>
			  <body>
			    <div class="container">
			      <div class="icon">&#10004;</div>
			
			      <h2>Authentication Successful</h2>
			
			      <p class="message">
			        Authentication initiated from <strong>%1$s</strong> was successful.
			      </p>
			
			      <div class="user-info">
			        You are logged in as <strong>%3$s</strong>
			      </div>
			
			      <p class="footer">
			        You can close this browser tab and return to <strong>%1$s</strong>.
			      </p>
			    </div>
			  </body>
			</html>
			""";

	/**
	 * Overrides service rather than doGet, so a page is produced for any HTTP method. Only
	 * OpenIDConnectAccessTokenException is turned into an error page; any other exception from the
	 * exchange propagates to the servlet container.
	 */
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		// Parameters of the redirect back from the provider; state is handed unchanged to the
		// token exchange together with code.
		String state = req.getParameter("state");
		String code = req.getParameter("code");

		// Defaults to the launcher name system property; a non-empty appName property of the
		// running product takes precedence. If neither is set, appName stays null.
		String appName = System.getProperty("eclipse.launcher.name");
		IProduct product = Platform.getProduct();
		if (product != null) {
			String property = product.getProperty("appName");
			if (!StringUtil.isEmpty(property)) {
				appName = property;
			}
		}

		// Used as the title of both the success and the error page.
		String pageTitle = "OpenID Connect authentication from " + appName;

		// Without a code, the provider reported a failure through the standard OAuth 2.0 error,
		// error_description and error_uri parameters, any of which may be absent.
		if (code == null) {
			String error = req.getParameter("error");
			String errorDescription = req.getParameter("error_description");
			String errorUri = req.getParameter("error_uri");

			// Only the description is logged; the error code and URI appear only in the page.
			CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, errorDescription);

			String errorBody = getErrorBody(appName, pageTitle, error, errorDescription, errorUri);
			// Closing the writer at the end of the try block flushes the page and closes the
			// response output stream.
			try (OutputStreamWriter writer = new OutputStreamWriter(resp.getOutputStream())) {
				writer.write(errorBody);
			}
		} else {
			try {
				// Returns the user ID shown on the success page; a rejected exchange throws
				// OpenIDConnectAccessTokenException instead.
				String userID = CDOSiriusUIActivator.getDefault().getOpenIDConnectCodeFlowSupport()
						.tradeAuthorizationCodeForTokens(state, code);

				try (OutputStreamWriter writer = new OutputStreamWriter(resp.getOutputStream())) {
					String successBody = SUCCESS_BODY.formatted(appName, pageTitle, userID);
					writer.write(successBody);
				}
			} catch (OpenIDConnectAccessTokenException e) {

				try (OutputStreamWriter writer = new OutputStreamWriter(resp.getOutputStream())) {
					String errorBody = getErrorBody(appName, pageTitle, e);
					writer.write(errorBody);
				}
			}
		}
	}

	/**
	 * Copies the non-empty fields of the exception's TokenError and leaves the rest null, so the
	 * five-argument overload replaces them with n/a.
	 */
	private String getErrorBody(String appName, String pageTitle, OpenIDConnectAccessTokenException e) {
		String error = null;
		String errorDescription = null;
		String errorUri = null;

		TokenError tokenError = e.getTokenError();
		if (tokenError != null) {
			if (!StringUtil.isEmpty(tokenError.getError())) {
				error = tokenError.getError();
			}
			if (!StringUtil.isEmpty(tokenError.getErrorDescription())) {
				errorDescription = tokenError.getErrorDescription();
			}
			if (!StringUtil.isEmpty(tokenError.getErrorUri())) {
				errorUri = tokenError.getErrorUri();
			}
		}

		return this.getErrorBody(appName, pageTitle, error, errorDescription, errorUri);
	}

	/**
	 * Each raw value that is null or empty becomes N_A before escaping. Example: rawError
	 * invalid_grant, rawErrorDescription null and rawErrorUri empty give the rows invalid_grant,
	 * n/a, n/a.
	 */
	private String getErrorBody(String appName, String pageTitle, String rawError, String rawErrorDescription, String rawErrorUri) {
		String error = N_A;
		String errorDescription = N_A;
		String errorUri = N_A;

		if (!StringUtil.isEmpty(rawError)) {
			error = rawError;
		}
		if (!StringUtil.isEmpty(rawErrorDescription)) {
			errorDescription = rawErrorDescription;
		}
		if (!StringUtil.isEmpty(rawErrorUri)) {
			errorUri = rawErrorUri;
		}

		// N_A contains no characters that escapeHtml replaces, so the placeholder reaches the page
		// unchanged.
		return ERROR_BODY.formatted(appName, pageTitle, escapeHtml(error), escapeHtml(errorDescription), escapeHtml(errorUri));
	}

	// The error values may come straight from request parameters, so they are escaped before being put into the page.
	private static String escapeHtml(String value) {
		// The ampersand is replaced first. Otherwise the ampersands added by the later
		// replacements would be escaped a second time, e.g. "<" would become "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
