package fr.brarivan.dsl.viewpoint.collab.common.user.protocol;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Describes how a repository wants its users to sign in with OpenID Connect. A repository uses
 * exactly one flow: either the legacy implicit flow, where a sign-in page served by the repository
 * host sets a cookie, or the authorization code flow with PKCE, where the client talks to the
 * identity provider itself.
 */
public final class OpenIDAuthenticationInfo {

	/**
	 * Settings of one sign-in flow.
	 */
	public sealed interface Flow permits LegacyImplicitFlow, AuthenticationCodeFlowWithPKCE {
	}

	/**
	 * Legacy implicit flow: the user signs in on a page served by the repository host.
	 * 
	 * @param httpsEnabled
	 *            whether the sign-in pages are served over HTTPS rather than HTTP
	 * @param port
	 *            the port of the sign-in pages; 0 or less means the default port of the scheme
	 */
	public record LegacyImplicitFlow(boolean httpsEnabled, int port) implements Flow {
	}

	/**
	 * Authorization code flow with PKCE (RFC 7636): the client opens the identity provider's
	 * authorization page in a browser, receives the code on a loopback server and trades it for
	 * tokens at the token endpoint.
	 * 
	 * @param authorizationEndpoint
	 *            URL of the provider's authorization endpoint, without query
	 * @param tokenEndpoint
	 *            URL of the provider's token endpoint
	 * @param clientID
	 *            the client ID registered at the provider; also the expected ID token audience
	 * @param responseType
	 *            the response type to request, normally "code"
	 * @param scope
	 *            the scopes to request, space separated and URL encoded, for example "openid"
	 * @param acrValues
	 *            the requested authentication context class references, or null or empty for none
	 * @param complement
	 *            raw text appended to the authorization URL, starting with "&amp;", or null or
	 *            empty for none
	 * @param loopbackServerName
	 *            the host name or address the loopback server listens on; null or blank means
	 *            "localhost"
	 * @param loopbackServerPort
	 *            the loopback server port; 0 or less means any free port
	 * @param loginTimeoutMS
	 *            how long to wait for the user to complete the sign-in, in milliseconds
	 */
	public record AuthenticationCodeFlowWithPKCE(String authorizationEndpoint, String tokenEndpoint, String clientID,
			String responseType, String scope, String acrValues, String complement, String loopbackServerName,
			int loopbackServerPort, int loginTimeoutMS) implements Flow {

		/**
		 * Checks the mandatory values and applies the loopback host default.
		 */
		public AuthenticationCodeFlowWithPKCE {
			// A "pkce" configuration missing authorizationEndpoint, tokenEndpoint or clientID
			// fails here with NullPointerException in fromAuthenticationConfig.
			Objects.requireNonNull(authorizationEndpoint);
			Objects.requireNonNull(tokenEndpoint);
			Objects.requireNonNull(clientID);
			Objects.requireNonNull(responseType);
			Objects.requireNonNull(scope);
			// Reassigning the parameter in a compact constructor changes the stored component, so
			// loopbackServerName() never returns null or blank. acrValues and complement are kept
			// as given, possibly null.
			if (loopbackServerName == null || loopbackServerName.isBlank()) {
				loopbackServerName = "localhost"; //$NON-NLS-1$
			}
		}
	}

	/**
	 * Never null: both constructors require a non-null flow, and each instance holds exactly one.
	 */
	private final Flow config;

	/**
	 * Creates the information for a repository using the legacy implicit flow.
	 * 
	 * @param legacyImplicitFlow
	 *            the flow settings, not null
	 */
	public OpenIDAuthenticationInfo(LegacyImplicitFlow legacyImplicitFlow) {
		this.config = Objects.requireNonNull(legacyImplicitFlow);
	}

	/**
	 * Creates the information for a repository using the authorization code flow with PKCE.
	 * 
	 * @param authenticationCodeFlowWithPKCE
	 *            the flow settings, not null
	 */
	public OpenIDAuthenticationInfo(AuthenticationCodeFlowWithPKCE authenticationCodeFlowWithPKCE) {
		this.config = Objects.requireNonNull(authenticationCodeFlowWithPKCE);
	}

	/**
	 * Returns the settings of the flow, to be cast to {@link LegacyImplicitFlow} or
	 * {@link AuthenticationCodeFlowWithPKCE} according to {@link #isLegacyImplicitFlow()} and
	 * {@link #isAuthenticationFlowWithPKCE()}.
	 * 
	 * @return the flow settings
	 */
	public Optional<Flow> getConfig() {
		// Optional.of is enough because config is never null, so the result is never empty.
		return Optional.of(config);
	}

	/**
	 * Tells whether the repository uses the legacy implicit flow.
	 * 
	 * @return true for the legacy implicit flow
	 */
	public boolean isLegacyImplicitFlow() {
		return config instanceof LegacyImplicitFlow;
	}

	/**
	 * Tells whether the repository uses the authorization code flow with PKCE.
	 * 
	 * @return true for the authorization code flow with PKCE
	 */
	public boolean isAuthenticationFlowWithPKCE() {
		return config instanceof AuthenticationCodeFlowWithPKCE;
	}

	/**
	 * Legacy implicit flow only: whether the sign-in pages are served over HTTPS.
	 * 
	 * @return the value of the legacy flow, or false for another flow
	 */
	public boolean isHttpsEnabled() {
		// For the PKCE flow the pattern does not match, so this gives false without reading any
		// component.
		return config instanceof LegacyImplicitFlow legacy && legacy.httpsEnabled();
	}

	/**
	 * Legacy implicit flow only: the port of the sign-in pages.
	 * 
	 * @return the port of the legacy flow, or 0 for another flow
	 */
	public int getURLPort() {
		return config instanceof LegacyImplicitFlow legacy ? legacy.port() : 0;
	}

	/**
	 * Reads the sign-in settings a repository answers: "flow" is "implicit" (with "https" and
	 * "port") or "pkce" (with the components of {@link AuthenticationCodeFlowWithPKCE} by name).
	 * 
	 * @param config
	 *            the settings answered by the repository
	 * @return the information, or null when the repository's users sign in with a user and a
	 *         password
	 */
	public static OpenIDAuthenticationInfo fromAuthenticationConfig(Map<String, String> config) {
		// A null map, or a "flow" that is missing or not exactly "implicit" or "pkce", gives null.
		// The match is case-sensitive, so "PKCE" is not recognised.
		String flow = config == null ? null : config.get("flow"); //$NON-NLS-1$
		if ("implicit".equals(flow)) { //$NON-NLS-1$
			// Only "true", in any case, enables HTTPS; a missing or other value gives false. A
			// port that is not a decimal integer throws NumberFormatException rather than giving
			// null.
			return new OpenIDAuthenticationInfo(new LegacyImplicitFlow(Boolean.parseBoolean(config.get("https")), //$NON-NLS-1$
					Integer.parseInt(config.getOrDefault("port", "0")))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if ("pkce".equals(flow)) { //$NON-NLS-1$
			// Defaults: responseType "code", scope "openid", loopback port 0 for any free port,
			// and loginTimeoutMS 120000, that is two minutes. A non-numeric port or timeout throws
			// NumberFormatException.
			return new OpenIDAuthenticationInfo(new AuthenticationCodeFlowWithPKCE(config.get("authorizationEndpoint"), //$NON-NLS-1$
					config.get("tokenEndpoint"), config.get("clientID"), config.getOrDefault("responseType", "code"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					config.getOrDefault("scope", "openid"), config.get("acrValues"), config.get("complement"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					config.get("loopbackServerName"), Integer.parseInt(config.getOrDefault("loopbackServerPort", "0")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					Integer.parseInt(config.getOrDefault("loginTimeoutMS", "120000")))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}
}
