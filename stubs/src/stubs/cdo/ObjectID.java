/*
 * Stand-in: the object identifier of the CDO client stand-in (an xmi:id, or the path of a node).
 */
package stubs.cdo;

import org.eclipse.emf.cdo.common.id.CDOID;

/** An identifier made of a string. */
final class ObjectID implements CDOID {

	private final String value;

	ObjectID(String value) {
		this.value = value;
	}

	@Override
	public int compareTo(CDOID other) {
		return value.compareTo(other.toString());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ObjectID && ((ObjectID) other).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
