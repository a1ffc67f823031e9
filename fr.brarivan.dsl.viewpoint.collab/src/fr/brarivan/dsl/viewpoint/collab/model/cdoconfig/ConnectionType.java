package fr.brarivan.dsl.viewpoint.collab.model.cdoconfig;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The transports of a repository connection. The name is the Net4j protocol ("tcp"), the literal
 * is what the user sees ("TCP").
 */
public enum ConnectionType implements Enumerator {

	/** Plain TCP. */
	TCP(0, "tcp", "TCP"), //$NON-NLS-1$ //$NON-NLS-2$

	/** TCP over SSL. */
	SSL(1, "ssl", "SSL"); //$NON-NLS-1$ //$NON-NLS-2$

	private final int value;

	private final String name;

	private final String literal;

	/**
	 * The value is 0 for TCP and 1 for SSL.
	 */
	ConnectionType(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	/**
	 * Returns the type with the given literal.
	 * 
	 * @param literal
	 *            the literal
	 * @return the type, or null
	 */
	public static ConnectionType get(String literal) {
		for (ConnectionType type : values()) {
			// Matches the literal ("TCP") case-sensitively, unlike getByName, which matches the
			// name ("tcp"). An unknown or null argument gives null.
			if (type.literal.equals(literal)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Returns the type with the given name.
	 * 
	 * @param name
	 *            the name
	 * @return the type, or null
	 */
	public static ConnectionType getByName(String name) {
		for (ConnectionType type : values()) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return null;
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLiteral() {
		return literal;
	}

	@Override
	public String toString() {
		// Gives the literal, so "TCP" is what is shown, not "tcp".
		return literal;
	}
}
