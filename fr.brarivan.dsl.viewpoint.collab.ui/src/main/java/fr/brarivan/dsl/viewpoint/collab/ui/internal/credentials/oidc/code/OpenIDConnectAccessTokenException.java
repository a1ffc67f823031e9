/*
 * Checked exception carrying the TokenError of a failed token exchange; the constructor rejects
 * null, so getTokenError never returns null.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.credentials.oidc.code;

import java.util.Objects;

public class OpenIDConnectAccessTokenException extends Exception {

	private static final long serialVersionUID = 1L;

	private final TokenError tokenError;

	public OpenIDConnectAccessTokenException(TokenError tokenError) {
		this.tokenError = Objects.requireNonNull(tokenError);
	}

	public TokenError getTokenError() {
		return tokenError;
	}

}
