/* Stand-in for Sirius' Option (Sirius is not served by any registry). */
package org.eclipse.sirius.ext.base;

/** A value that may be absent. */
public final class Option<T> {

	private final T value;

	private Option(T value) {
		this.value = value;
	}

	/** Returns an option holding the value. */
	public static <T> Option<T> newSome(T value) {
		return new Option<>(value);
	}

	/** Returns an empty option. */
	public static <T> Option<T> newNone() {
		return new Option<>(null);
	}

	/** Tells whether a value is present. */
	public boolean some() {
		return value != null;
	}

	/** Returns the value, or null when absent. */
	public T get() {
		return value;
	}
}
