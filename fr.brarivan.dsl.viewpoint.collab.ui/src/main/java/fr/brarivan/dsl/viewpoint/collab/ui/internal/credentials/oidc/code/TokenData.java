package fr.brarivan.dsl.viewpoint.collab.ui.internal.credentials.oidc.code;

/**
 * The successful answer of an OAuth 2.0 / OpenID Connect token endpoint, read by Gson with
 * {@code FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES}: each field maps to the JSON member of the
 * same name in snake case, for example {@code accessToken} to {@code access_token}.
 */
public class TokenData {

	/**
	 * Required: OpenIDConnectCredentials rejects a TokenData whose access token is null.
	 */
	private String accessToken;

	/**
	 * Required in the same way as the access token.
	 */
	private String tokenType;

	/**
	 * Optional. Without it, OpenIDConnectCredentials.validate returns false and the user name
	 * falls back to a placeholder.
	 */
	private String idToken;

	/**
	 * The only field with a setter, so it can be carried over from an earlier response.
	 */
	private String refreshToken;

	/**
	 * Lifetime of the access token in seconds; null when the server does not send it.
	 */
	private Long expiresIn;

	/**
	 * Returns the access token.
	 * 
	 * @return the access token, or null if the response had none
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Returns the token type, usually "Bearer".
	 * 
	 * @return the token type, or null if the response had none
	 */
	public String getTokenType() {
		return tokenType;
	}

	/**
	 * Returns the OpenID Connect ID token, a JWT.
	 * 
	 * @return the ID token, or null if the response had none
	 */
	public String getIdToken() {
		return idToken;
	}

	/**
	 * Returns the refresh token.
	 * 
	 * @return the refresh token, or null if the response had none
	 */
	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * Sets the refresh token, for instance to keep the previous one when a refresh response does
	 * not carry a new one.
	 * 
	 * @param refreshToken
	 *            the refresh token, may be null
	 */
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	/**
	 * Returns the lifetime of the access token.
	 * 
	 * @return the number of seconds the access token is valid from the response, or null if the
	 *         response did not say
	 */
	public Long getExpiresIn() {
		return expiresIn;
	}
}
