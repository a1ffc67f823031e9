/* Stand-in for Net4j's StringUtil (not served by any registry). */
package org.eclipse.net4j.util;

/** String helpers. */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Tells whether the string is null or empty.
	 * 
	 * @param str
	 *            the string, may be null
	 * @return true when null or empty
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}
}
