/* Stand-in for Sirius' StringUtil (Sirius is not served by any registry). */
package org.eclipse.sirius.common.tools.api.util;

/** String helpers. */
public final class StringUtil {

	private StringUtil() {
	}

	/** Tells whether the string is null or empty. */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
