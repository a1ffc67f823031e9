package fr.brarivan.dsl.viewpoint.collab.ui.internal.credentials.oidc.code;

import fr.brarivan.dsl.viewpoint.collab.api.AuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.common.internal.jwt.AuthenticationCodeFlowClientJWTHelper;
import fr.brarivan.dsl.viewpoint.collab.common.internal.jwt.JWTCheckResult;
import fr.brarivan.dsl.viewpoint.collab.common.user.protocol.OpenIDAuthenticationInfo.AuthenticationCodeFlowWithPKCE;

import java.time.Clock;
import java.time.Instant;
import java.time.temporal.TemporalAmount;
import java.util.Base64;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.sirius.common.tools.api.util.StringUtil;

/**
 * OpenID Connect credentials (for instance, tokens) for a repository.
 * 
 */
public class OpenIDConnectCredentials {

	private TokenData tokenData;

	private Instant expiresAt;

	/**
	 * Null when no nonce was sent, as after a refresh; validation then has no nonce to compare.
	 */
	private String expectedNonce;

	private TokenError tokenError;

	/**
	 * Create a new credential instance with the given {@link TokenData}.
	 * 
	 * @param tokenData the Token data
	 */
	public OpenIDConnectCredentials(TokenData tokenData) {
		this(tokenData, Clock.systemUTC());
	}
	
	/**
	 * Create a new credential instance with the given {@link TokenData}.
	 * 
	 * @param tokenData the Token data
	 * @param clock clock used for expiry calculation
	 */
	public OpenIDConnectCredentials(TokenData tokenData, Clock clock) {
		this.tokenData = Objects.requireNonNull(tokenData);
		Objects.requireNonNull(tokenData.getAccessToken());
		Objects.requireNonNull(tokenData.getTokenType());
		if (tokenData.getExpiresIn() != null) {
			// Expiry is fixed when the credentials are built. For example, expires_in 3600
			// received at 10:00:00 gives 11:00:00.
			this.expiresAt = clock.instant().plusSeconds(tokenData.getExpiresIn().intValue());
		} else {
			// No expires_in means no expiry instant, which isExpired treats as expired.
			this.expiresAt = null;
		}
	}

	/**
	 * A clean state for OpenID Connect credentials.
	 */
	public OpenIDConnectCredentials() {
	}

	AuthenticationInfo getCollabCredentials() {
		if (getTokenData() == null) {
			// Credentials built with the no-argument constructor mark a failed login; they give an
			// empty user and an empty token.
			return new AuthenticationInfo("", "", false); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String userID = extractClaimValueFromToken(getTokenData().getIdToken(), "name"); //$NON-NLS-1$
		// The ID token and access token are joined with ":" into one value; a missing ID token
		// appears as "null".
		String tokens = getTokenData().getIdToken() + ":" + getTokenData().getAccessToken(); //$NON-NLS-1$
		return new AuthenticationInfo(userID, tokens, false);
	}

	private String extractClaimValueFromToken(String token, String claim) {
		String claimValue = "User name not retrieved in token"; //$NON-NLS-1$
		if(!StringUtil.isEmpty(token)) { 
			String[] chunks = token.split("\\."); //$NON-NLS-1$
			if (chunks.length >= 2) {
				Base64.Decoder decoder = Base64.getUrlDecoder();
				// A JWT is header.payload.signature; only the base64url payload is decoded, and it
				// is not verified here.
				String payloadJson = new String(decoder.decode(chunks[1]));
				// Finds only a string value for the claim; a non-string value or an escaped quote
				// inside the value does not match.
				Pattern pattern = Pattern.compile("\""  + claim + "\"\\s*:\\s*\"([^\"]+)\""); //$NON-NLS-1$ //$NON-NLS-2$
				Matcher matcher = pattern.matcher(payloadJson);
				if (matcher.find()){
					String valueFromToken = matcher.group(1);
					if(!StringUtil.isEmpty(valueFromToken)) {
						claimValue = valueFromToken;
					} 
				}
			} 
		}
		return claimValue;
	}
	
	/**
	 * Validate the ID token of the current {@link TokenData}. 
	 * 
	 * @return true if it is valid, false otherwise
	 */
	public boolean validate(AuthenticationCodeFlowWithPKCE oidcInfo) {
		if (getTokenData() != null && getTokenData().getIdToken() != null) {
			AuthenticationCodeFlowClientJWTHelper jwtHelper = new AuthenticationCodeFlowClientJWTHelper(oidcInfo, Optional.ofNullable(expectedNonce));
			JWTCheckResult check = jwtHelper.check(Optional.ofNullable(getTokenData().getIdToken()), Optional.ofNullable(getTokenData().getAccessToken()));
			if (!check.isAccessGranted()) {
				tokenError = new TokenError();
				tokenError.setErrorDescription("OpenID Connect validation error."); //$NON-NLS-1$
				tokenError.setError(check.getErrorMessage());
				
			}
			return check.isAccessGranted();
		}
		return false;
	}
	
	/**
	 * Obtain the token data.
	 * 
	 * @return the token data, or null for a clean state.
	 */
	public TokenData getTokenData() {
		return this.tokenData;
	}
	
	/**
	 * Check if these credentials are expired based on the given clock.
	 * 
	 * @param clock the clock to used.
	 * @return true if there is an expiration date and it is not in the future, or if there is no expiration date or no clock.
	 */
	public final boolean isExpired(Clock clock) {
		// Expired when now is after the expiry instant, and also when there is no expiry or no
		// clock, so such credentials always go to refresh or login.
		return expiresAt == null || clock == null || clock.instant().isAfter(expiresAt);
	}

	/**
	 * Check if these credentials expires in less than the given amount of time. If the clock is not
	 * the same for the credential and the validation, this might lead to unexpected results.
	 * 
	 * @param duration the amount of time
	 * @return true if they expire in less than the given amount, otherwise false.
	 */
	public final boolean expiresInLessThan(TemporalAmount duration, Clock clock) {
		// Unlike isExpired, no expiry means this never reports expiring soon.
		if (expiresAt != null && clock.instant().plus(duration).isAfter(expiresAt)) {
			return true;
		}
		return false;
	}

	/**
	 * Return the instant at which the credentials expires or null if it does not expire.
	 * 
	 * @return the instant or null.
	 */
	public final Instant getExpiresAt() {
		return expiresAt;
	}

	/**
	 * If the system detected an error in the OIDC token, this method provides the details of this
	 * error.
	 * 
	 * @return the error, or none.
	 */
	public Optional<TokenError> getTokenError() {
		return Optional.ofNullable(tokenError);
	}
	
	public void setExpectedNonce(String nonce) {
		this.expectedNonce = nonce;
	}
}
