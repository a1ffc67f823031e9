package fr.brarivan.dsl.viewpoint.collab.common.internal.jwt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import fr.brarivan.dsl.viewpoint.collab.common.user.protocol.OpenIDAuthenticationInfo.AuthenticationCodeFlowWithPKCE;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Objects;
import java.util.Optional;

/**
 * Checks, on the client side, the tokens received at the end of the OpenID Connect authorization
 * code flow. No signature key is available to the client, so signatures are not verified; the
 * tokens came straight from the token endpoint. The check decodes the tokens and looks at their
 * claims: the ID token must be a well-formed JWT, not expired, whose audience contains the client
 * ID and whose nonce matches the expected one when there is one. An access token in JWT form must
 * be well formed and not expired; an opaque access token is not looked at.
 */
public class AuthenticationCodeFlowClientJWTHelper {

	private static final String CLAIM_EXP = "exp"; //$NON-NLS-1$

	private static final String CLAIM_AUD = "aud"; //$NON-NLS-1$

	private static final String CLAIM_NONCE = "nonce"; //$NON-NLS-1$

	private final AuthenticationCodeFlowWithPKCE oidcInfo;

	private final Optional<String> expectedNonce;

	/**
	 * Creates a helper for the given flow.
	 * 
	 * @param oidcInfo
	 *            the flow settings; its client ID is the expected ID token audience
	 * @param expectedNonce
	 *            the nonce sent in the authorization request, which the ID token must carry, or
	 *            empty when none was sent, as for a token refresh
	 */
	public AuthenticationCodeFlowClientJWTHelper(AuthenticationCodeFlowWithPKCE oidcInfo, Optional<String> expectedNonce) {
		this.oidcInfo = Objects.requireNonNull(oidcInfo);
		this.expectedNonce = Objects.requireNonNull(expectedNonce);
	}

	/**
	 * Checks the tokens of a token endpoint answer.
	 * 
	 * @param idToken
	 *            the ID token; access is refused when it is empty
	 * @param accessToken
	 *            the access token, or empty
	 * @return the result, granting access only if every check passed
	 */
	public JWTCheckResult check(Optional<String> idToken, Optional<String> accessToken) {
		if (idToken.isEmpty()) {
			return JWTCheckResult.refused("No ID token."); //$NON-NLS-1$
		}
		JsonObject idClaims = decodePayload(idToken.get());
		if (idClaims == null) {
			return JWTCheckResult.refused("Malformed ID token."); //$NON-NLS-1$
		}
		// A single instant is used for every expiry check, so both tokens are judged against the
		// same time.
		Instant now = Instant.now();
		Long idExp = getNumericDate(idClaims);
		if (idExp == null) {
			return JWTCheckResult.refused("ID token without valid expiration time."); //$NON-NLS-1$
		}
		// Expiry is exclusive and has no tolerance: with exp 1000 and a clock at 1000.4 seconds,
		// the token is already expired.
		if (!Instant.ofEpochSecond(idExp.longValue()).isAfter(now)) {
			return JWTCheckResult.refused("Expired ID token."); //$NON-NLS-1$
		}
		if (!audienceContains(idClaims.get(CLAIM_AUD), oidcInfo.clientID())) {
			return JWTCheckResult.refused("ID token not issued for client " + oidcInfo.clientID() + "."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Without an expected nonce, as after a refresh, any nonce or none at all is accepted.
		if (expectedNonce.isPresent()) {
			JsonElement nonce = idClaims.get(CLAIM_NONCE);
			// A non-string primitive is compared by its text, so a numeric nonce 5 matches "5".
			if (nonce == null || !nonce.isJsonPrimitive() || !expectedNonce.get().equals(nonce.getAsString())) {
				return JWTCheckResult.refused("ID token nonce does not match the authentication request."); //$NON-NLS-1$
			}
		}

		// An access token may be opaque; only one in JWT form (three parts) is checked.
		if (accessToken.isPresent() && accessToken.get().split("\\.", -1).length == 3) { //$NON-NLS-1$
			JsonObject accessClaims = decodePayload(accessToken.get());
			if (accessClaims == null) {
				return JWTCheckResult.refused("Malformed access token."); //$NON-NLS-1$
			}
			// Unlike the ID token's, the access token's exp is optional; when present it must be a
			// number in the future.
			if (accessClaims.has(CLAIM_EXP)) {
				Long accessExp = getNumericDate(accessClaims);
				if (accessExp == null) {
					return JWTCheckResult.refused("Access token with invalid expiration time."); //$NON-NLS-1$
				}
				if (!Instant.ofEpochSecond(accessExp.longValue()).isAfter(now)) {
					return JWTCheckResult.refused("Expired access token."); //$NON-NLS-1$
				}
			}
		}
		return JWTCheckResult.granted();
	}

	/**
	 * Decodes a compact JWS: three base64url parts separated by dots, whose header and payload are
	 * JSON objects.
	 * 
	 * @return the payload claims, or null if the token is malformed
	 */
	private static JsonObject decodePayload(String token) {
		String[] parts = token.split("\\.", -1); //$NON-NLS-1$
		// The signature part may be empty; the header and the payload may not.
		if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty()) {
			return null;
		}
		try {
			Base64.Decoder decoder = Base64.getUrlDecoder();
			JsonElement header = JsonParser.parseString(new String(decoder.decode(parts[0]), StandardCharsets.UTF_8));
			JsonElement payload = JsonParser.parseString(new String(decoder.decode(parts[1]), StandardCharsets.UTF_8));
			// Decoded only to check that it is base64url; the signature value itself is not used.
			decoder.decode(parts[2]);
			if (header.isJsonObject() && payload.isJsonObject()) {
				return payload.getAsJsonObject();
			}
		} catch (IllegalArgumentException | JsonParseException e) {
			// Not base64url or not JSON: malformed.
		}
		return null;
	}

	/**
	 * @return the "exp" claim in seconds since the epoch, or null if it is missing or not a number
	 */
	private static Long getNumericDate(JsonObject claims) {
		JsonElement exp = claims.get(CLAIM_EXP);
		// Only a JSON number counts: a string such as "123" is refused.
		if (exp != null && exp.isJsonPrimitive() && exp.getAsJsonPrimitive().isNumber()) {
			try {
				// A number Gson cannot convert becomes a missing value, which refuses the token.
				return Long.valueOf(exp.getAsLong());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * @return true if the "aud" claim, a string or an array of strings, contains the client ID
	 */
	private static boolean audienceContains(JsonElement aud, String clientID) {
		if (aud == null) {
			return false;
		}
		// A single audience must equal the client ID exactly; a non-string primitive is compared
		// by its text.
		if (aud.isJsonPrimitive()) {
			return clientID.equals(aud.getAsString());
		}
		if (aud.isJsonArray()) {
			// Nested arrays and objects are skipped, and an empty array never matches.
			for (JsonElement element : aud.getAsJsonArray()) {
				if (element.isJsonPrimitive() && clientID.equals(element.getAsString())) {
					return true;
				}
			}
		}
		return false;
	}
}
