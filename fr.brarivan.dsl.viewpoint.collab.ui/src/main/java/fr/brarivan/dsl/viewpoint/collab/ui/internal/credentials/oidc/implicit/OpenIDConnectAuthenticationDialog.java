/*
 * Shows a resizable dialog whose embedded browser walks the user through a server-side OpenID
 * Connect sign-in for one repository and captures the signed-in user from a cookie. The
 * constructor builds the sign-in and success URLs from the repository location, protocol and port.
 * createDialogArea opens the sign-in page and installs a location listener that, after each
 * navigation, updates result and relabels the single button. Callers open the dialog, then read
 * getResult, which holds an empty user name and id unless the success page was reached with a
 * readable cookie.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.credentials.oidc.implicit;

import fr.brarivan.dsl.viewpoint.collab.api.AuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.common.internal.http.auth.AuthInformationCookie;
import fr.brarivan.dsl.viewpoint.collab.common.user.protocol.OpenIDAuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.preferences.RepositoryURLUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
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

public class OpenIDConnectAuthenticationDialog extends Dialog {

	private static final String OPENID_CONNECT_SIGNIN_PATH = "/auth/signin"; //$NON-NLS-1$

	private static final String OPENID_CONNECT_SUCCESS_PATH = "/auth/success"; //$NON-NLS-1$

	private static final String OPENID_CONNECT_FAIL_PATH = "/auth/fail"; //$NON-NLS-1$

	private static final String OPENID_CONNECT_REDIRECT_PATH = "/auth/redirect"; //$NON-NLS-1$

	/**
	 * Matched as a substring of visited URLs to detect a logout redirect, which resets the result.
	 */
	private static final String OPENID_CONNECT_LOGOUT_REDIRECT = "?post_logout_redirect_uri="; //$NON-NLS-1$

	private Browser browser;

	private String signinWebPageUrl;

	private String successWebPageUrl;

	private Button cancelCloseButton;

	/**
	 * Starts with empty credentials so getResult never returns null, even if the dialog closes
	 * before any page loads.
	 */
	private AuthenticationInfo result = new AuthenticationInfo("", "", false); //$NON-NLS-1$ //$NON-NLS-2$

	public OpenIDConnectAuthenticationDialog(Shell parentShell, OpenIDAuthenticationInfo.LegacyImplicitFlow oidcInfo,
			RepositoryConfig repositoryConfig) {
		super(parentShell);
		String protocol = oidcInfo.httpsEnabled()?"https":"http";
		RepositoryURLUtil repositoryURLUtil = new RepositoryURLUtil(repositoryConfig);
		String location = repositoryURLUtil.getLocation();
		String openIDServerUrl = protocol+RepositoryURLUtil.CONNECTION_TYPE_SERVER_ADDRESS_SEPARATOR+location;
		// The port is appended only when positive, so zero or a negative value leaves the
		// protocol's default port.
		if(oidcInfo.port()>0) {
			openIDServerUrl+=RepositoryURLUtil.SERVER_ADDRESS_PORT_SEPARATOR+oidcInfo.port();
		}
		// The repository name ends the sign-in URL, making the sign-in page specific to that
		// repository.
		this.signinWebPageUrl = openIDServerUrl + OPENID_CONNECT_SIGNIN_PATH + "/" + repositoryConfig.getRepositoryName();
		this.successWebPageUrl = openIDServerUrl + OPENID_CONNECT_SUCCESS_PATH;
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
		// The only button uses OK_ID but starts labelled Cancel. The listener relabels it Close
		// once sign-in ends, and pressing it closes the dialog either way.
		this.cancelCloseButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CANCEL_LABEL, true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);

		GridDataFactory factory = GridDataFactory.create(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL)
				.align(SWT.FILL, SWT.FILL).hint(700, 500);
		factory.applyTo(composite);

		this.browser = new Browser(composite, SWT.NONE);
		this.browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		browser.setBounds(0, 0, 800, 600);
		browser.setJavascriptEnabled(true);
		browser.setUrl(signinWebPageUrl);
		browser.requestLayout();

		LocationListener locationListener = new LocationListener() {
			@Override
			public void changing(LocationEvent event) {
			}

			@Override
			public void changed(LocationEvent event) {
				final String currentLocation = event.location;
				// Checks run in order: success first, then redirect or logout, then fail. A URL
				// containing none of these leaves result and label unchanged.
				if (currentLocation.contains(OPENID_CONNECT_SUCCESS_PATH)) {
					// Looked up against the success URL, so only a cookie visible to that URL is
					// found.
					final String cookie = Browser.getCookie("fr.brarivan.dsl.viewpoint.collab.openidconnectInformation", successWebPageUrl); //$NON-NLS-1$

					if(cookie != null) {
						final AuthInformationCookie authInformationCookie = AuthInformationCookie
								.getAuthInformationCookieFromCookieValue(cookie);

						if(authInformationCookie != null) {
							result = new AuthenticationInfo(authInformationCookie.getUserName(),
									authInformationCookie.getUserid(), false);
							// clear the authentication cookie once it has been read
							String cookieValue = "fr.brarivan.dsl.viewpoint.collab.openidconnectInformation" + "="; //$NON-NLS-1$ //$NON-NLS-2$
							// Writing the name with an empty value overwrites the stored user
							// details, so a later dialog cannot read this login again.
							Browser.setCookie(cookieValue, successWebPageUrl);
						}

					}
					cancelCloseButton.setText(IDialogConstants.CLOSE_LABEL);
				} else if (currentLocation.contains(OPENID_CONNECT_REDIRECT_PATH) || currentLocation.contains(OPENID_CONNECT_LOGOUT_REDIRECT)) {
					// A redirect or logout page means sign-in is under way again, so any earlier
					// result is dropped and the button returns to Cancel.
					result = new AuthenticationInfo("", "", false); //$NON-NLS-1$ //$NON-NLS-2$
					cancelCloseButton.setText(IDialogConstants.CANCEL_LABEL);
				} else if (currentLocation.contains(OPENID_CONNECT_FAIL_PATH)) {
					// Failure keeps empty credentials but offers Close, since nothing further will
					// arrive.
					result = new AuthenticationInfo("", "", false); //$NON-NLS-1$ //$NON-NLS-2$
					cancelCloseButton.setText(IDialogConstants.CLOSE_LABEL);
				}
			}
		};
		browser.addLocationListener(locationListener);
		return composite;
	}

	public AuthenticationInfo getResult() {
		return this.result;
	}
}
