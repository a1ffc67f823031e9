/*
 * Stand-in: the HTTP sign-in pages of the repository server stand-in, for the repositories whose users
 * sign in with OpenID Connect. It is a sign-in stand-in, not an identity provider: users and passwords
 * are those of the repository.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves, over plain HTTP on localhost:
 * <ul>
 * <li>the legacy implicit flow: {@code /auth/signin/<repo>} (a user/password form; on success it sets the
 * cookie {@value #COOKIE} and redirects to {@code /auth/success}, else to {@code /auth/fail});</li>
 * <li>the authorization code flow with PKCE: {@code /auth/authorize/<repo>} (a user/password form that
 * redirects to the client's redirect URI with a code) and {@code /auth/token} (trades the code and the PKCE
 * verifier for an ID token, a JWT signed with HS256, and an access token).</li>
 * </ul>
 * The tokens it hands out are the passwords with which the signed-in users open their repository sessions.
 */
final class SignInServer {

	/** The name of the cookie set by the implicit flow's sign-in page. */
	static final String COOKIE = "fr.brarivan.dsl.viewpoint.collab.openidconnectInformation"; //$NON-NLS-1$

	/** The client ID the code flow expects. */
	static final String CLIENT_ID = "collab"; //$NON-NLS-1$

	private static final int TOKEN_LIFETIME_SECONDS = 3600;

	private final RepositoryServer server;

	/** The flow of each OpenID Connect repository: "implicit" or "pkce". */
	private final Map<String, String> flows;

	private final HttpServer http;

	/** Issued tokens: token to "repository/user". */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();

	/** Issued codes: code to [repository, user, challenge, redirect URI, nonce]. */
	private final Map<String, String[]> codes = new ConcurrentHashMap<>();

	private final SecureRandom random = new SecureRandom();

	/**
	 * OpenID Connect keys HS256 ID tokens with the client secret; here the key is random for each
	 * run and never leaves this server, so no client can check the ID token's signature.
	 */
	private final byte[] secret = new byte[32];

	private SignInServer(RepositoryServer server, Map<String, String> flows, int port) throws IOException {
		this.server = server;
		this.flows = flows;
		random.nextBytes(secret);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/auth/", this::handle); //$NON-NLS-1$
		http.start();
	}

	/**
	 * Starts the sign-in pages when a repository of the settings has "&lt;name&gt;.oidc" set to "implicit" or
	 * "pkce", on the port "http.port" (default 8036; 0 takes a free port).
	 * 
	 * @return the sign-in server, or null when no repository uses OpenID Connect
	 */
	static SignInServer start(RepositoryServer server, Properties settings) throws IOException {
		Map<String, String> flows = new HashMap<>();
		for (String name : settings.getProperty("repositories", "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String flow = settings.getProperty(name.trim() + ".oidc"); //$NON-NLS-1$
			if (flow != null && !flow.isBlank()) {
				flows.put(name.trim(), flow.trim());
			}
		}
		return flows.isEmpty() ? null
				: new SignInServer(server, flows, Integer.parseInt(settings.getProperty("http.port", "8036"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	int getPort() {
		return http.getAddress().getPort();
	}

	void close() {
		http.stop(0);
	}

	/** Tells whether the repository's users sign in with OpenID Connect. */
	boolean isOpenIDConnect(String repositoryName) {
		return flows.containsKey(repositoryName);
	}

	/**
	 * Tells whether the password is a token this server issued to the user for the repository; the code flow's
	 * clients send "ID token:access token".
	 */
	boolean isSignedIn(String repositoryName, String user, String password) {
		String token = password == null ? "" : password.substring(password.lastIndexOf(':') + 1); //$NON-NLS-1$
		return (repositoryName + '/' + user).equals(tokens.get(token));
	}

	/** Returns how the repository's users sign in: empty for user and password, else the flow's settings. */
	HashMap<String, String> getAuthenticationConfig(String repositoryName) {
		HashMap<String, String> config = new HashMap<>();
		String flow = flows.get(repositoryName);
		if ("implicit".equals(flow)) { //$NON-NLS-1$
			config.put("flow", flow); //$NON-NLS-1$
			config.put("https", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			config.put("port", Integer.toString(getPort())); //$NON-NLS-1$
		} else if ("pkce".equals(flow)) { //$NON-NLS-1$
			String base = "http://localhost:" + getPort() + "/auth/"; //$NON-NLS-1$ //$NON-NLS-2$
			config.put("flow", flow); //$NON-NLS-1$
			config.put("authorizationEndpoint", base + "authorize/" + repositoryName); //$NON-NLS-1$ //$NON-NLS-2$
			config.put("tokenEndpoint", base + "token"); //$NON-NLS-1$ //$NON-NLS-2$
			config.put("clientID", CLIENT_ID); //$NON-NLS-1$
			config.put("responseType", "code"); //$NON-NLS-1$ //$NON-NLS-2$
			config.put("scope", "openid"); //$NON-NLS-1$ //$NON-NLS-2$
			config.put("loopbackServerName", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
			config.put("loopbackServerPort", "0"); //$NON-NLS-1$ //$NON-NLS-2$
			config.put("loginTimeoutMS", "120000"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return config;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String path = exchange.getRequestURI().getPath();
			String[] segments = path.substring("/auth/".length()).split("/", 2); //$NON-NLS-1$ //$NON-NLS-2$
			String repository = segments.length > 1 ? segments[1] : null;
			boolean post = "POST".equals(exchange.getRequestMethod()); //$NON-NLS-1$
			switch (segments[0]) {
			case "signin": //$NON-NLS-1$
				if (post) {
					signIn(exchange, repository, form(exchange));
				} else {
					send(exchange, 200, "text/html", logInForm(repository)); //$NON-NLS-1$
				}
				break;
			case "success": //$NON-NLS-1$
				send(exchange, 200, "text/html", "<html><body>Signed in. You can close this window.</body></html>"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case "fail": //$NON-NLS-1$
				send(exchange, 200, "text/html", "<html><body>Sign-in failed.</body></html>"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case "authorize": //$NON-NLS-1$
				if (post) {
					authorize(exchange, repository, query(exchange.getRequestURI().getRawQuery()), form(exchange));
				} else {
					send(exchange, 200, "text/html", logInForm(repository)); //$NON-NLS-1$
				}
				break;
			case "token": //$NON-NLS-1$
				token(exchange, form(exchange));
				break;
			default:
				send(exchange, 404, "text/plain", "Not found"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	private static String logInForm(String repository) {
		return "<html><body><h3>Sign in to " + repository + "</h3><form method=\"post\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "User <input name=\"user\"/> Password <input name=\"password\" type=\"password\"/>" //$NON-NLS-1$
				+ "<input type=\"submit\" value=\"Sign in\"/></form></body></html>"; //$NON-NLS-1$
	}

	private boolean authenticate(String repositoryName, Map<String, String> form) {
		Repository repository = repositoryName == null ? null : server.getRepository(repositoryName);
		return repository != null && flows.containsKey(repositoryName)
				&& repository.authenticate(form.get("user"), form.get("password")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void signIn(HttpExchange exchange, String repository, Map<String, String> form) throws IOException {
		if (!authenticate(repository, form)) {
			redirect(exchange, "/auth/fail"); //$NON-NLS-1$
			return;
		}
		String token = newToken();
		tokens.put(token, repository + '/' + form.get("user")); //$NON-NLS-1$
		String json = "{\"userName\":" + quote(form.get("user")) + ",\"userid\":" + quote(token) + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + base64(json.getBytes(StandardCharsets.UTF_8)) + "; Path=/"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		redirect(exchange, "/auth/success"); //$NON-NLS-1$
	}

	private void authorize(HttpExchange exchange, String repository, Map<String, String> query, Map<String, String> form)
			throws IOException {
		String redirectUri = query.get("redirect_uri"); //$NON-NLS-1$
		String state = "&state=" + URLEncoder.encode(query.getOrDefault("state", ""), StandardCharsets.UTF_8); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (redirectUri == null || !CLIENT_ID.equals(query.get("client_id"))) { //$NON-NLS-1$
			send(exchange, 400, "text/plain", "Unknown client or no redirect URI"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (!authenticate(repository, form)) {
			redirect(exchange, redirectUri + "?error=access_denied&error_description=Wrong+user+or+password" + state); //$NON-NLS-1$
		} else {
			String code = newToken();
			codes.put(code, new String[] { repository, form.get("user"), query.get("code_challenge"), redirectUri, //$NON-NLS-1$ //$NON-NLS-2$
					query.get("nonce") }); //$NON-NLS-1$
			redirect(exchange, redirectUri + "?code=" + code + state); //$NON-NLS-1$
		}
	}

	private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
		String[] grant = form.get("code") == null ? null : codes.remove(form.get("code")); //$NON-NLS-1$ //$NON-NLS-2$
		if (!"authorization_code".equals(form.get("grant_type"))) { //$NON-NLS-1$ //$NON-NLS-2$
			tokenError(exchange, "unsupported_grant_type", "Only the authorization code grant is supported"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (grant == null || !grant[3].equals(form.get("redirect_uri")) || !CLIENT_ID.equals(form.get("client_id"))) { //$NON-NLS-1$ //$NON-NLS-2$
			tokenError(exchange, "invalid_grant", "Unknown or used code"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (form.get("code_verifier") == null || grant[2] == null || !grant[2].equals(base64(sha256(form.get("code_verifier"))))) { //$NON-NLS-1$ //$NON-NLS-2$
			tokenError(exchange, "invalid_grant", "The PKCE code verifier does not match the code challenge"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			String accessToken = newToken();
			// The access token stays valid for isSignedIn until the server stops; expires_in and
			// exp are announced but never enforced here, whereas an OAuth server stops accepting
			// an access token once it has expired.
			tokens.put(accessToken, grant[0] + '/' + grant[1]);
			long now = System.currentTimeMillis() / 1000;
			String claims = "{\"iss\":" + quote("http://localhost:" + getPort()) + ",\"sub\":" + quote(grant[1]) + ",\"name\":" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ quote(grant[1]) + ",\"aud\":" + quote(CLIENT_ID) + ",\"iat\":" + now + ",\"exp\":" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ (now + TOKEN_LIFETIME_SECONDS) + (grant[4] == null ? "" : ",\"nonce\":" + quote(grant[4])) + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String signed = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." //$NON-NLS-1$ //$NON-NLS-2$
					+ base64(claims.getBytes(StandardCharsets.UTF_8));
			String idToken = signed + "." + base64(hmac(signed)); //$NON-NLS-1$
			send(exchange, 200, "application/json", "{\"access_token\":" + quote(accessToken) + ",\"token_type\":\"Bearer\",\"id_token\":" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ quote(idToken) + ",\"expires_in\":" + TOKEN_LIFETIME_SECONDS + "}"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static void tokenError(HttpExchange exchange, String error, String description) throws IOException {
		send(exchange, 400, "application/json", "{\"error\":" + quote(error) + ",\"error_description\":" + quote(description) + "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private String newToken() {
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		return base64(bytes);
	}

	private static byte[] sha256(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[] hmac(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256"); //$NON-NLS-1$
			mac.init(new SecretKeySpec(secret, "HmacSHA256")); //$NON-NLS-1$
			return mac.doFinal(text.getBytes(StandardCharsets.US_ASCII));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String base64(byte[] bytes) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static String quote(String value) {
		return '"' + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		return query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String text) {
		Map<String, String> values = new HashMap<>();
		if (text != null) {
			for (String pair : text.split("&")) { //$NON-NLS-1$
				int equals = pair.indexOf('=');
				if (equals > 0) {
					values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().add("Location", location); //$NON-NLS-1$
		exchange.sendResponseHeaders(302, -1);
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
