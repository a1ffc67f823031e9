/* Stand-in for the licence library's licence handle (the maker's obfuscated library, not served by any registry). */
package fr.brarivan.oo15oo.oo19oo.oo179oo;

/** A licence handle, as its callers use it. The stand-in never gives one out. */
public interface Oo43236oo {

	/**
	 * Tells whether the licence can be used.
	 * 
	 * @param check
	 *            whether to check it now
	 * @return true when available
	 */
	boolean isAvailable(boolean check);

	/** Gives the licence back. */
	void release();
}
