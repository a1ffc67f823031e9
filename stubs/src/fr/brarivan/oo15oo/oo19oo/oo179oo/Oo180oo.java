/*
 * Stand-in for the licence library's entry point (the maker's obfuscated library, not served by any
 * registry). It always refuses: no key, setting or date gives a licence.
 */
package fr.brarivan.oo15oo.oo19oo.oo179oo;

import org.eclipse.core.runtime.CoreException;

/** The licence entry point. */
public final class Oo180oo {

	private static final Oo180oo DEFAULT = new Oo180oo();

	private Oo180oo() {
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the instance
	 */
	public static Oo180oo getDefault() {
		return DEFAULT;
	}

	/**
	 * Requests a licence for a feature.
	 * 
	 * @param feature
	 *            the feature id
	 * @return always null: no licence is granted
	 * @throws CoreException
	 *             never here
	 */
	public Oo43236oo oo387oo(String feature) throws CoreException {
		return null;
	}
}
