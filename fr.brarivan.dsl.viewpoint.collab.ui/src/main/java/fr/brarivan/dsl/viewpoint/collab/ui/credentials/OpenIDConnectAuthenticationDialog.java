/*
 * Shows the repository server's OpenID Connect sign-in page in an embedded browser and turns the
 * browser's navigation into an authentication result. The constructor derives the sign-in and
 * success URLs from the repository configuration, and createDialogArea loads the sign-in page and
 * attaches a location listener. When the browser reaches the success page, the listener reads the
 * user name and id from a cookie into the result. When it reaches the redirect page, the listener
 * resets the result to empty. Callers open the dialog and then read getResult, which holds the
 * empty user, empty id, no-save value unless a success page was reached.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.credentials;

import fr.brarivan.dsl.viewpoint.collab.api.AuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.common.internal.http.auth.AuthInformationCookie;
import fr.brarivan.dsl.viewpoint.collab.common.user.protocol.OpenIDAuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.preferences.RepositoryURLUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * This dialog show a web browser to user, that will be redirect to the OpenID
 * Connect identity provider login page.
 */
public class OpenIDConnectAuthenticationDialog extends Dialog {

	private static final String OPENID_CONNECT_SIGNIN_PATH = "/auth/signin"; //$NON-NLS-1$

	private static final String OPENID_CONNECT_SUCCESS_PATH = "/auth/success"; //$NON-NLS-1$

	private static final String OPENID_CONNECT_REDIRECT_PATH = "/auth/redirect"; //$NON-NLS-1$

	private Browser browser;

	private String signinWebPageUrl;

	private String successWebPageUrl;

	private Button cancelCloseButton;

	/**
	 * Starts as the empty, no-save value, so closing before any successful sign-in yields empty
	 * credentials.
	 */
	private AuthenticationInfo result = new AuthenticationInfo("", "", false); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Constructor of the dialog.
	 * 
	 * @param parentShell
	 *            The parent shell.
	 * @param oidcInfo
	 *            The authentication information from the OpenID Connect Server.
	 * @param repositoryConfig
	 *            the repository configuration
	 */
	public OpenIDConnectAuthenticationDialog(Shell parentShell, OpenIDAuthenticationInfo oidcInfo, RepositoryConfig repositoryConfig) {
		super(parentShell);

		String protocol = oidcInfo.isHttpsEnabled() ? "https" : "http"; //$NON-NLS-1$ //$NON-NLS-2$
		RepositoryURLUtil repositoryURLUtil = new RepositoryURLUtil(repositoryConfig);
		String location = repositoryURLUtil.getLocation();

		protocol += "://"; //$NON-NLS-1$
		String openIDServerUrl = protocol + location + ":" + oidcInfo.getURLPort(); //$NON-NLS-1$

		signinWebPageUrl = openIDServerUrl + OPENID_CONNECT_SIGNIN_PATH + "/" + repositoryConfig.getRepositoryName(); //$NON-NLS-1$
		successWebPageUrl = openIDServerUrl + OPENID_CONNECT_SUCCESS_PATH;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.UserValidationDialog_title);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button uses the OK id but starts with the Cancel label; the listener later
		// relabels it, so the returned code does not tell success from cancellation and callers
		// must inspect getResult.
		cancelCloseButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CANCEL_LABEL, true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);

		browser = new Browser(composite, SWT.NONE);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The browser is sized and given its JavaScript setting before setUrl, so the sign-in page
		// loads with JavaScript already on.
		browser.setBounds(0, 0, 800, 600);
		browser.setJavascriptEnabled(true);
		browser.setUrl(signinWebPageUrl);

		browser.requestLayout();

		browser.addLocationListener(new LocationListener() {
			@Override
			public void changing(LocationEvent event) {
			}

			@Override
			public void changed(LocationEvent event) {
				String currentLocation = event.location;
				// Matching is by substring of the full location, and the success path is tested
				// before the redirect path.
				if (currentLocation.contains(OPENID_CONNECT_SUCCESS_PATH)) {
					String cookie = Browser.getCookie("fr.brarivan.dsl.viewpoint.collab.openidconnectInformation", //$NON-NLS-1$
							successWebPageUrl);
					if (cookie != null) {
						AuthInformationCookie authInformationCookie = AuthInformationCookie
								.getAuthInformationCookieFromCookieValue(cookie);
						// The result is replaced only when the cookie is present and parses;
						// otherwise the earlier result stays while the button still switches to
						// Close.
						if (authInformationCookie != null) {
							result = new AuthenticationInfo(authInformationCookie.getUserName(), authInformationCookie.getUserid(),
									false);
							// Clear the cookie.
							Browser.setCookie("fr.brarivan.dsl.viewpoint.collab.openidconnectInformation=", successWebPageUrl);
						}
					}
					cancelCloseButton.setText(IDialogConstants.CLOSE_LABEL);
				} else if (currentLocation.contains(OPENID_CONNECT_REDIRECT_PATH)) {
					// Reaching the redirect page discards any earlier success, so a second sign-in
					// attempt starts from empty credentials.
					result = new AuthenticationInfo("", "", false); //$NON-NLS-1$ //$NON-NLS-2$
					cancelCloseButton.setText(IDialogConstants.CANCEL_LABEL);
				}

			}
		});
		return composite;
	}

	/**
	 * Get the confirmed credentials.
	 * 
	 * @return the confirmed credentials
	 */
	public AuthenticationInfo getResult() {
		return result;
	}

}
