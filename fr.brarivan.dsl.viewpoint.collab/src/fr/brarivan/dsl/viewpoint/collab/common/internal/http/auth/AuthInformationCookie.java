package fr.brarivan.dsl.viewpoint.collab.common.internal.http.auth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

/**
 * The value of the sign-in cookie "fr.brarivan.dsl.viewpoint.collab.openidconnectInformation" set
 * by the repository's sign-in page at the end of the legacy implicit flow. The value is the
 * URL-safe Base64 encoding, without padding, of the UTF-8 JSON object
 * <code>{"userName": "...", "userid": "..."}</code>.
 */
public final class AuthInformationCookie {

	private static final String KEY_USER_NAME = "userName"; //$NON-NLS-1$

	private static final String KEY_USERID = "userid"; //$NON-NLS-1$

	private final String userName;

	private final String userid;

	/**
	 * Creates the cookie information for a signed-in user.
	 * 
	 * @param userName
	 *            the user name, not null
	 * @param userid
	 *            the user ID, not null
	 */
	public AuthInformationCookie(String userName, String userid) {
		this.userName = Objects.requireNonNull(userName);
		this.userid = Objects.requireNonNull(userid);
	}

	/**
	 * Parses a cookie value as produced by {@link #toCookieValue()}. Surrounding double quotes and
	 * white space are ignored.
	 * 
	 * @param cookieValue
	 *            the cookie value, without the cookie name
	 * @return the information, or null if the value is null or cannot be parsed, or if the user
	 *         name or the user ID is missing
	 */
	public static AuthInformationCookie getAuthInformationCookieFromCookieValue(String cookieValue) {
		if (cookieValue == null) {
			return null;
		}
		String value = cookieValue.trim();
		// Some servers send the value quoted. The length check keeps a lone quote from being taken
		// as both delimiters, where substring(1, 0) would throw.
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
			value = value.substring(1, value.length() - 1);
		}
		try {
			// The URL decoder accepts values with or without padding, so unpadded values from
			// toCookieValue parse. A '+' or '/' throws IllegalArgumentException, caught below.
			String json = new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
			JsonElement element = JsonParser.parseString(json);
			// A JSON array or a bare string is refused here instead of failing in getAsJsonObject.
			if (!element.isJsonObject()) {
				return null;
			}
			JsonObject object = element.getAsJsonObject();
			String name = getString(object, KEY_USER_NAME);
			String id = getString(object, KEY_USERID);
			if (name == null || id == null) {
				return null;
			}
			return new AuthInformationCookie(name, id);
		} catch (IllegalArgumentException | JsonParseException e) {
			return null;
		}
	}

	private static String getString(JsonObject object, String key) {
		JsonElement element = object.get(key);
		// A number or boolean is taken as its text, so a userid of 42 gives "42". Objects, arrays
		// and JSON null give null.
		if (element != null && element.isJsonPrimitive()) {
			return element.getAsString();
		}
		return null;
	}

	/**
	 * Produces the cookie value carrying this information.
	 * 
	 * @return the URL-safe Base64 encoding of the JSON object, usable as is as a cookie value
	 */
	public String toCookieValue() {
		JsonObject object = new JsonObject();
		object.addProperty(KEY_USER_NAME, userName);
		object.addProperty(KEY_USERID, userid);
		byte[] json = object.toString().getBytes(StandardCharsets.UTF_8);
		// The unpadded URL-safe alphabet is letters, digits, '-' and '_', so the value needs no
		// quoting in a cookie.
		return Base64.getUrlEncoder().withoutPadding().encodeToString(json);
	}

	/**
	 * Returns the name of the signed-in user.
	 * 
	 * @return the user name
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Returns the ID of the signed-in user.
	 * 
	 * @return the user ID
	 */
	public String getUserid() {
		return userid;
	}
}
