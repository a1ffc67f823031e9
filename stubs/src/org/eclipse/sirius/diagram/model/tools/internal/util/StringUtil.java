/* Stand-in for Sirius' diagram StringUtil (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.model.tools.internal.util;

/** String helpers. */
public final class StringUtil {

	private StringUtil() {
	}

	/** Tells whether the string is null or empty. */
	public static boolean isEmpty(String s) {
		return org.eclipse.sirius.common.tools.api.util.StringUtil.isEmpty(s);
	}
}
