package fr.brarivan.dsl.viewpoint.collab.ui.internal.credentials.oidc.code;

/**
 * An OAuth 2.0 error answer (RFC 6749, section 5.2), read by Gson with
 * {@code FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES} from the JSON members {@code error},
 * {@code error_description} and {@code error_uri}. It is also built directly to report a failed
 * token validation.
 */
public class TokenError {

	/**
	 * The OAuth error code from the server. When the error is built by
	 * OpenIDConnectCredentials.validate, it holds the validation helper's message.
	 */
	private String error;

	/**
	 * For a failed validation, this is always the same fixed text.
	 */
	private String errorDescription;

	/**
	 * Has no setter, so it is filled only from JSON and stays null for errors built in code.
	 */
	private String errorUri;

	/**
	 * Creates an empty error; all values are null until set.
	 */
	public TokenError() {
	}

	/**
	 * Returns the error code, for example "invalid_grant".
	 * 
	 * @return the error code, or null
	 */
	public String getError() {
		return error;
	}

	/**
	 * Sets the error code.
	 * 
	 * @param error
	 *            the error code, may be null
	 */
	public void setError(String error) {
		this.error = error;
	}

	/**
	 * Returns the human-readable description of the error.
	 * 
	 * @return the description, or null
	 */
	public String getErrorDescription() {
		return errorDescription;
	}

	/**
	 * Sets the human-readable description of the error.
	 * 
	 * @param errorDescription
	 *            the description, may be null
	 */
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	/**
	 * Returns the URI of a web page giving more information about the error.
	 * 
	 * @return the URI, or null
	 */
	public String getErrorUri() {
		return errorUri;
	}
}
