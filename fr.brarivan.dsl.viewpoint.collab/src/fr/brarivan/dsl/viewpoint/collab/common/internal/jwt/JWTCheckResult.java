package fr.brarivan.dsl.viewpoint.collab.common.internal.jwt;

import java.util.Objects;

/**
 * The outcome of checking JSON Web Tokens: access is either granted, or refused with a message
 * saying why.
 */
public final class JWTCheckResult {

	/**
	 * granted() always returns this one instance; the fields are final, so every caller can share
	 * it.
	 */
	private static final JWTCheckResult GRANTED = new JWTCheckResult(true, null);

	private final boolean accessGranted;

	private final String errorMessage;

	private JWTCheckResult(boolean accessGranted, String errorMessage) {
		this.accessGranted = accessGranted;
		this.errorMessage = errorMessage;
	}

	/**
	 * Returns the result granting access.
	 * 
	 * @return a result with no error message
	 */
	public static JWTCheckResult granted() {
		return GRANTED;
	}

	/**
	 * Returns a result refusing access.
	 * 
	 * @param errorMessage
	 *            why access is refused, not null
	 * @return a result with the given error message
	 */
	public static JWTCheckResult refused(String errorMessage) {
		// A refusal always carries a message, so a null from getErrorMessage means access was
		// granted.
		return new JWTCheckResult(false, Objects.requireNonNull(errorMessage));
	}

	/**
	 * Tells whether access is granted.
	 * 
	 * @return true if the tokens passed the check
	 */
	public boolean isAccessGranted() {
		return accessGranted;
	}

	/**
	 * Returns why access is refused.
	 * 
	 * @return the error message, or null when access is granted
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
