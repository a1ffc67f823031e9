package fr.brarivan.dsl.viewpoint.collab.api.util;

/**
 * Two values kept together.
 * 
 * @param <K>
 *            the type of the first value
 * @param <V>
 *            the type of the second value
 */
public class Couple<K, V> {

	private final K key;

	private final V value;

	/**
	 * Constructor.
	 * 
	 * @param key
	 *            the first value
	 * @param value
	 *            the second value
	 */
	public Couple(K key, V value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * Returns the first value.
	 * 
	 * @return the first value
	 */
	public K getKey() {
		return key;
	}

	/**
	 * Returns the second value.
	 * 
	 * @return the second value
	 */
	public V getValue() {
		return value;
	}
}
