package fr.brarivan.dsl.viewpoint.collab.ui.internal.credentials.oidc.code;

import fr.brarivan.dsl.viewpoint.collab.api.AuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.common.internal.http.helper.HttpRequestHelper;
import fr.brarivan.dsl.viewpoint.collab.common.user.protocol.OpenIDAuthenticationInfo.AuthenticationCodeFlowWithPKCE;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Clock;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.sirius.diagram.model.tools.internal.util.StringUtil;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * Provides support for OpenID Connect Authorization Code authentication flow, including refresh
 * token, with support for PKCE client (see RFC 7636 Proof Key for Code Exchange by OAuth Public Clients).
 * 
 */
public class OpenIDConnectCodeFlowSupport {

	/**
	 * Allowed characters for a PKCE code verifier: the 66 unreserved characters of RFC 7636, so
	 * the verifier can be sent as-is in the form body.
	 */
	private static final byte[] PKCE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~".getBytes(StandardCharsets.US_ASCII);

	private static final String KEY_GRANT_TYPE = "grant_type"; //$NON-NLS-1$

	private static final String KEY_REFRESH_TOKEN = "refresh_token"; //$NON-NLS-1$

	private static final String KEY_CLIENT_ID = "client_id"; //$NON-NLS-1$

	private static final String GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code"; //$NON-NLS-1$

	private static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token"; //$NON-NLS-1$

	private static final String KEY_CODE = "code"; //$NON-NLS-1$

	private static final String KEY_CODE_VERIFIER = "code_verifier"; //$NON-NLS-1$

	private static final String KEY_REDIRECT_URI = "redirect_uri"; //$NON-NLS-1$

	private final SecureRandom secureRandom = new SecureRandom();
	
	// states, key: state, value: AuthorizationCodeRequest
	private final Map<String, AuthorizationCodeRequest> oidcAuthRequestByStates = new HashMap<>();

	// Map containing credentials for each repository
	private final Map<AuthenticationCodeFlowWithPKCE, OpenIDConnectCredentials> credentialsByOidcInfo = Collections
			.synchronizedMap(new HashMap<AuthenticationCodeFlowWithPKCE, OpenIDConnectCredentials>());

	/**
	 * Created lazily on the first login and then reused, so the redirect URI stays the same for
	 * later logins.
	 */
	private Server oidcLoginLoopbackServer;

	private final Clock clock;
	
	private final Supplier<IWebBrowser> webBrowserSupplier;

	/**
	 * Create a new support object using the system UTC clock and getting the external browser from
	 * workbench.
	 */
	public OpenIDConnectCodeFlowSupport() {
		// A browser that cannot be obtained is logged and replaced by null; triggerLogin then
		// fails with an IOException that gives the URL to open by hand.
		this(() -> {
			try {
				return PlatformUI.getWorkbench()
				        .getBrowserSupport()
				        .getExternalBrowser();
			} catch (Exception e) {
				CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, "Could not open the external browser for OpenID Connect authentification.", e); //$NON-NLS-1$
				return null;
			}
		});
	}

	/**
	 * Create a new support object using the system UTC clock and the given browser supplier.
	 */
	public OpenIDConnectCodeFlowSupport(Supplier<IWebBrowser> webBrowserSupplier) {
		this.clock = Clock.systemUTC();
		this.webBrowserSupplier = Objects.requireNonNull(webBrowserSupplier);
	}
	
	/**
	 * Get credentials for a repository supporting OIDC authentication.
	 * 
	 * Once the credentials have been acquired, they are cached for future use without requesting
	 * the user to login again.
	 * 
	 * Before returning the credentials, the validity and expiry is checked. If it is expired,
	 * we attempt to trigger a refresh of the credential or if nothing can be done to acquire
	 * a fresh credential, we trigger a new login for the user.
	 * 
	 * @param oidcInfo the authentication info for OidC, containing data like client id.
	 * @param repositoryConfig the repository configuration.
	 * @param monitor a progress monitor to track progression. 
	 * @return a AuthenticationInfo object, containing authentication information for the repository.
	 *         should not be null.
	 * @throws OperationCanceledException if the login was cancelled.
	 * @throws IOException if anything goes wrong.
	 */
	public synchronized AuthenticationInfo getCredentials(AuthenticationCodeFlowWithPKCE oidcInfo, RepositoryConfig repositoryConfig, IProgressMonitor monitor)
			throws OperationCanceledException, IOException {
	    // Empty, non-null fallback, returned when credentials are null after a login or refresh
	    // attempt.
	    AuthenticationInfo result = new AuthenticationInfo("", "", false); //$NON-NLS-1$ //$NON-NLS-2$

		// Determine if we should trigger a user login
		OpenIDConnectCredentials credentials = credentialsByOidcInfo.get(oidcInfo);
		if (credentials == null) {
			// Ask the user to log in to the server (we don't already have credentials).
			credentials = triggerLogin(oidcInfo, repositoryConfig, monitor);
		} else if (credentials.isExpired(clock)) {
			// Credentials exists but expired. If no refresh token is available, we need a new login, otherwise we use the refresh token.
			credentialsByOidcInfo.remove(oidcInfo);
			if (credentials.getTokenData().getRefreshToken() != null) {
				try {
					String refreshToken = credentials.getTokenData().getRefreshToken();
					credentials = refreshAccessToken(oidcInfo, refreshToken, URI.create(oidcInfo.tokenEndpoint()));
					// Some server don't return the refresh token even if they received it
					// In that case, we keep it for next refresh of the access token.
					if (credentials.getTokenData().getRefreshToken() == null) {
						// Keeps the previous refresh token when the server does not return a new
						// one, so the next expiry can still refresh without a new login.
						credentials.getTokenData().setRefreshToken(refreshToken);
					}
					credentialsByOidcInfo.put(oidcInfo, credentials);
				} catch (IOException | OpenIDConnectAccessTokenException e) {
					CDOSiriusUIActivator.getDefault().log(IStatus.WARNING,
							"OpenID Connect - Refresh of access token failed, will trigger user login.", e); //$NON-NLS-1$
					// Any refresh failure falls back to an interactive login rather than failing
					// the call.
					credentials = triggerLogin(oidcInfo, repositoryConfig, monitor);
				}
			} else {
				credentials = triggerLogin(oidcInfo, repositoryConfig, monitor);
			}
		}
		if (credentials != null) {
			result = credentials.getCollabCredentials();
		}
		return result;
	}

	private OpenIDConnectCredentials triggerLogin(AuthenticationCodeFlowWithPKCE oidcInfo, RepositoryConfig repositoryConfig, IProgressMonitor monitor) throws IOException, OperationCanceledException {
		Server server = getOrCreateOpenIdConnectLoginLoopbackServer(oidcInfo);
		// If the system could not open the port needed for the loopback, we cannot proceed
		if (server == null) {
			throw new IOException("Unable to start server on the loopback interface (localhost)"); //$NON-NLS-1$
		}

		// Must match the "/login" context and "/auth" servlet set up in createLoopbackServer, or
		// the provider's redirect is never captured.
		URI redirectUri = server.getURI().resolve("/login/auth"); //$NON-NLS-1$
		
		String nonce = UUID.randomUUID().toString();

		String state = UUID.randomUUID().toString();
		// State is the key that links the browser callback to this request, so it must be unique
		// among pending requests.
		while (oidcAuthRequestByStates.containsKey(state)) {
			state = UUID.randomUUID().toString();
		}

		// Trigger the browser to open requesting a login to the server with the authentication code flow
		// and PKCE
		byte[] codeVerifier = pkceCodeVerifier();
		AuthorizationCodeRequest authorizationCodeRequest = new AuthorizationCodeRequest(oidcInfo, codeVerifier, nonce, redirectUri.toString());
		// Cannot happen after the loop above; the check guards against overwriting a pending
		// request.
		if (oidcAuthRequestByStates.put(state, authorizationCodeRequest) != null) {
			throw new IllegalStateException();
		}
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256"); //$NON-NLS-1$
			messageDigest.update(codeVerifier);
			byte[] digest = messageDigest.digest();
			// S256 challenge: SHA-256 of the ASCII verifier, base64url without padding (32 bytes
			// give 43 characters).
			String codeChallenge = base64UrlEncodeForOAuth2(digest);

			String authUrl = computeAuthenticationRequestURI(oidcInfo, nonce, state, codeChallenge, redirectUri);
	
			final IWebBrowser webBrowser = webBrowserSupplier.get();
			if (webBrowser != null) {
				try {
					webBrowser.openURL(new URL(authUrl));
				} catch (PartInitException e) {
					throw new IOException(
							"Could not open your web browser. Please open it manually and navigate to the following page to authenticate with your repository: " + authUrl,
							e);
				}
			} else {
				throw new IOException(
						"Could not open your web browser. Please open it manually and navigate to the following page to authenticate with your repository: " + authUrl);
			}
	
			// Wait for the login to complete in the web browser.
			int counter = 0;
			// The wait polls every 10 ms, so for example a 120000 ms timeout allows 12000 polls,
			// each worth one unit of progress.
			final int max = oidcInfo.loginTimeoutMS() / 10;
			SubMonitor progress = SubMonitor.convert(monitor, max);
			// Polls until the loopback servlet completes the request through
			// tradeAuthorizationCodeForTokens, the user cancels, or the timeout is reached.
			while (!authorizationCodeRequest.isSet() && counter++ < max) {
				if (progress.isCanceled()) {
					throw new OperationCanceledException();
				}
				progress.worked(1);
				Thread.sleep(10);
			}
			if (!authorizationCodeRequest.isSet()) {
				throw new IOException("Timeout while trying to login to repository. Please retry the operation."); //$NON-NLS-1$
			}
			// On failure this can be an empty OpenIDConnectCredentials whose token data is null;
			// getCollabCredentials then gives empty values.
			return authorizationCodeRequest.getCredentials();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		} catch (InterruptedException e) {
			throw new OperationCanceledException(e.getMessage());
		}
	}

	@SuppressWarnings("nls")
	public String computeAuthenticationRequestURI(AuthenticationCodeFlowWithPKCE oidcInfo, String nonce, String state, String codeChallenge, URI redirectUri) {
		// Only the redirect URI is URL-encoded; the other values are appended as they come, and
		// the complement is appended raw, so it must start with "&".
		String computedURL = oidcInfo.authorizationEndpoint(); 
		computedURL += "?client_id=" + oidcInfo.clientID();
		computedURL += "&response_type=" + oidcInfo.responseType();
		computedURL += "&redirect_uri=" + getEncodedURL(redirectUri.toString());
		computedURL += "&scope=" + oidcInfo.scope();
		computedURL += "&code_challenge=" + codeChallenge;
		computedURL += "&code_challenge_method=S256";
		computedURL += "&nonce=" + nonce;

        if (!StringUtil.isEmpty(state)) {
        	computedURL	+= "&state=" + state;
        }
        
        String optionalAcrValues = oidcInfo.acrValues();
		if (!StringUtil.isEmpty(optionalAcrValues)) { 
        	computedURL	+= "&acr_values=" + optionalAcrValues;
        } 
        
        String optionalComplement = oidcInfo.complement(); 
        if (!StringUtil.isEmpty(optionalComplement)) {
        	computedURL += optionalComplement;
        } 

		return computedURL;		
	}

	private String base64UrlEncodeForOAuth2(byte[] bytes) {
		// OAuth2 PKCE needs base64url without "=" padding, so the trailing "=" characters are
		// removed.
		return Base64.getUrlEncoder().encodeToString(bytes).replaceAll("=+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private byte[] pkceCodeVerifier() {
		// 64 characters, within the 43 to 128 length range that RFC 7636 requires for a verifier.
		byte[] result = new byte[64];
		for (int i = 0; i < 64; i++) {
			result[i] = PKCE_CHARS[secureRandom.nextInt(PKCE_CHARS.length)];
		}
		return result;
	}

	public String getEncodedURL(String decodedURL){
		String encodedURL = null;
		try {
			// Returns null if encoding fails, which would put "null" in the authorization URL.
			encodedURL = URLEncoder.encode(decodedURL, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, "Error while encoding the redirection URI", e); //$NON-NLS-1$
		}
		return encodedURL;
	}

	/**
	 * Trade an authorization code to a set of credentials.
	 * 
	 * @param state
	 *            the state (random unique string)
	 * @param authorizationCode
	 *            the authorization code
	 * @return the user ID of the logged user, or "No logged user" if the state is unknown
	 */
	public String tradeAuthorizationCodeForTokens(String state, String authorizationCode) throws OpenIDConnectAccessTokenException, IOException {
		// Removing the state makes each state usable once, so a replayed callback is treated as
		// unknown.
		AuthorizationCodeRequest request = oidcAuthRequestByStates.remove(state);
		if (request != null) {
			// If the system cannot start to loopback server, it cannot proceed as we can't receive
			// a connection.
			Server server = getOpenIdConnectLoginLoopbackServer();
			if (server != null) {
				TokenResponse response = postTokenRequest(request, authorizationCode);
				if (response.isSuccess()) {
					Optional<OpenIDConnectCredentials> credentials = extractCredentials(response);
					if (credentials.isPresent()) {
						// The nonce must be set before validate so the ID token's nonce is checked
						// against the one sent in the authorization request.
						credentials.get().setExpectedNonce(request.getNonce());
						if (credentials.get().validate(request.getOidcInfo())) {
							// The credentials are cached before the waiting login is woken up, so
							// a later getCredentials call finds them.
							credentialsByOidcInfo.put(request.getOidcInfo(), credentials.get());
							request.setCredentials(credentials.get());
							return credentials.get().getCollabCredentials().getUserID();
					    }
						// Empty credentials still wake up the waiting login, which then returns
						// empty authentication info.
						request.setCredentials(new OpenIDConnectCredentials());
						// validate sets the token error whenever it returns false with an ID token
						// present. If the ID token is missing, validate returns false without
						// setting it, and get() throws NoSuchElementException.
						throw new OpenIDConnectAccessTokenException(credentials.get().getTokenError().get());
					}
				}
				String message = "OpenID Connect - Failed to trade authorization code for access token. Status = %d; Reason = %s"; //$NON-NLS-1$
				CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, String.format(message, response.getStatus(), response.getBody()));
				// Something went wrong. Complete the request with new empty OpenID Connect credentials, so that
				// the pending login stops waiting.
				request.setCredentials(new OpenIDConnectCredentials());
				// Throw an exception with the token error, if any.
				Optional<TokenError> tokenError = response.getTokenError();
				if (tokenError.isPresent()) {
					throw new OpenIDConnectAccessTokenException(tokenError.get());
				} else {
					throw new IOException(response.getBody());
				}
			} else {
				throw new IllegalStateException("OpenID Connect - Cannot proceed with login to your repository, required localhost server could not start."); //$NON-NLS-1$
			}
		} else {
			String message = "OpenID Connect - Received request to trade an authorization code with an unknown state "; //$NON-NLS-1$
			CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, message + state);
		}
		return "No logged user"; //$NON-NLS-1$
	}

	private TokenResponse postTokenRequest(AuthorizationCodeRequest request, String authorizationCode) {
		@SuppressWarnings("nls")
		Map<String, String> formData = Map.of(
				KEY_GRANT_TYPE, GRANT_TYPE_AUTHORIZATION_CODE,
				KEY_CODE, authorizationCode,
				KEY_REDIRECT_URI, request.getRedirectUri(),
				KEY_CODE_VERIFIER, new String(request.getCodeVerifier(), StandardCharsets.US_ASCII),
				KEY_CLIENT_ID, request.getOidcInfo().clientID());
		String formBody = formData.entrySet().stream()
				.map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)) //$NON-NLS-1$
				.collect(Collectors.joining("&")); //$NON-NLS-1$
		
		@SuppressWarnings("nls")
		HttpRequest.Builder req = HttpRequest.newBuilder()
				.uri(URI.create(request.getOidcInfo().tokenEndpoint()))
				.header("Content-Type", "application/x-www-form-urlencoded") //$NON-NLS-1$ //$NON-NLS-2$
				.POST(HttpRequest.BodyPublishers.ofString(formBody));
		HttpResponse<String> httpResponse = HttpRequestHelper.sendHttpRequest(req.build(), null);
		return new TokenResponse(httpResponse.statusCode(), httpResponse.body());
	}
	
	public OpenIDConnectCredentials refreshAccessToken(AuthenticationCodeFlowWithPKCE oidcInfo, String refreshToken, URI serverTokenUri) throws IOException, OpenIDConnectAccessTokenException {
		TokenResponse response = postRefreshTokenRequest(oidcInfo.clientID(), serverTokenUri, refreshToken);
		if (response.isSuccess()) {
			Optional<OpenIDConnectCredentials> credentials = extractCredentials(response);
			// Refresh responses carry no nonce, so validation runs with no expected nonce. A
			// response without an ID token fails validation.
			if (credentials.isPresent() && credentials.get().validate(oidcInfo)) { // refresh token request doesn't include nonce
				return credentials.get();
			}
		}
		// Unable to refresh the access token
		String message = "OIDC - Failed to refresh access token. Status = %d; Reason = %s"; //$NON-NLS-1$
		CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, String.format(message, response.getStatus(), response.getBody()));
		// Throw an exception with the token error, if any.
		Optional<TokenError> optTokenError = response.getTokenError();
		if (optTokenError.isPresent()) {
			throw new OpenIDConnectAccessTokenException(optTokenError.get());
		}
		// Used when the error body holds no token error; the body becomes the message.
		throw new IOException(response.getBody());
	}
	
	private Optional<OpenIDConnectCredentials> extractCredentials(TokenResponse tokenResponse) {		
		return tokenResponse.getTokenData().map(data -> new OpenIDConnectCredentials(data));
	}

	private TokenResponse postRefreshTokenRequest(String clientId, URI uri, String refreshToken) throws IOException {
		@SuppressWarnings("nls")
		Map<String, String> formData = Map.of(
				KEY_GRANT_TYPE, GRANT_TYPE_REFRESH_TOKEN,
				KEY_REFRESH_TOKEN, refreshToken,
				KEY_CLIENT_ID, clientId);
		String formBody = formData.entrySet().stream()
				.map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)) //$NON-NLS-1$
				.collect(Collectors.joining("&")); //$NON-NLS-1$
		@SuppressWarnings("nls")
		HttpRequest.Builder req = HttpRequest.newBuilder()
				.uri(uri)
				.header("Content-Type", "application/x-www-form-urlencoded") //$NON-NLS-1$ //$NON-NLS-2$
				.POST(HttpRequest.BodyPublishers.ofString(formBody));
		HttpResponse<String> httpResponse = HttpRequestHelper.sendHttpRequest(req.build(), null);
		return new TokenResponse(httpResponse.statusCode(), httpResponse.body());
	}

	private Server getOrCreateOpenIdConnectLoginLoopbackServer(AuthenticationCodeFlowWithPKCE oidcInfo) {
		if (oidcLoginLoopbackServer == null) {
			oidcLoginLoopbackServer = createLoopbackServer(oidcInfo);
			try {
				// If start fails, the field is reset to null so the next login tries again instead
				// of reusing a server that did not start.
				oidcLoginLoopbackServer.start();
			} catch (Exception e) {
				oidcLoginLoopbackServer = null;
				CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, "Could not start loopback server for OpenID Connect authentication. This will prevent use of collaborative features.", e); //$NON-NLS-1$
			}
		}
		return oidcLoginLoopbackServer;
	}

	public Server getOpenIdConnectLoginLoopbackServer() {
		return oidcLoginLoopbackServer;
	}

	private Server createLoopbackServer(AuthenticationCodeFlowWithPKCE oidcInfo) {
		QueuedThreadPool threadPool = new QueuedThreadPool();
		threadPool.setName("Collab loopback server for OpenID Connect"); //$NON-NLS-1$
		Server server = new Server(threadPool);
		ServerConnector connector = new ServerConnector(server);
		connector.setHost(oidcInfo.loopbackServerName());
		int port = oidcInfo.loopbackServerPort(); 
        // A port of 0 or less leaves the connector's default, an ephemeral port; the redirect URI
        // is then read from the running server.
        if (port > 0) {
        	connector.setPort(port);
        } 
        server.addConnector(connector);

		HandlerList handlerList = new HandlerList();
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		handlerList.addHandler(contexts);
	
		// Add handler for capturing the redirection for the OpenID Connect authorization flow.
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/login"); //$NON-NLS-1$
		context.addServlet(LoginAuthServlet.class, "/auth"); //$NON-NLS-1$
		contexts.addHandler(context);
		
		// Add the default handler for all other requests.
		OpenIDConnectLoopbackServer defaultHandler = new OpenIDConnectLoopbackServer();
		// Placed after the contexts so requests outside /login/auth go to this handler.
		handlerList.addHandler(defaultHandler);

		server.setHandler(handlerList);
		return server;
	}

    /**
     * Keep track of an authorization code request sent to the OIDC provider. 
     */
    private static class AuthorizationCodeRequest {
		
		private final byte[] codeVerifier;
		private final String redirectUri;
		private AuthenticationCodeFlowWithPKCE oidcInfo; 
		/**
		 * Set only together with credentials in setCredentials, so a true value means the login
		 * outcome, success or failure, is available.
		 */
		private volatile boolean set;
		private volatile OpenIDConnectCredentials credentials;
		private String nonce;
		
		AuthorizationCodeRequest(AuthenticationCodeFlowWithPKCE oidcInfo, byte[] codeVerifier, String nonce, String redirectUri) {
			this.codeVerifier = Objects.requireNonNull(codeVerifier);
			this.nonce = Objects.requireNonNull(nonce);
			this.redirectUri = Objects.requireNonNull(redirectUri);
			this.oidcInfo = oidcInfo; 
		}

		public byte[] getCodeVerifier() {
			return codeVerifier;
		}

		public synchronized boolean isSet() {
			return set;
		}

		public synchronized OpenIDConnectCredentials getCredentials() {
			return credentials;
		}

		public synchronized void setCredentials(OpenIDConnectCredentials credentials) {
			this.credentials = credentials;
			this.set = true;
		}

		public AuthenticationCodeFlowWithPKCE getOidcInfo() {
			return oidcInfo;
		}

		public String getNonce() {
			return nonce;
		}

		public String getRedirectUri() {
			return redirectUri;
		}
    }
}
