package fr.brarivan.dsl.viewpoint.collab.api.commit.info;

import org.eclipse.emf.cdo.CDOObject;

/**
 * A repository object and what one or more commits did to it.
 */
public class CDOCommitInfoChange {

	/**
	 * What the commits did to the object.
	 */
	public enum Kind {
		/** The object was created. */
		CREATED,
		/** The object was modified. */
		MODIFIED,
		/** The object was deleted. */
		DELETED,
		/** The object was not touched; it holds touched objects. */
		UNTOUCHED
	}

	private final CDOObject cdoObject;

	private final Kind changeKind;

	/**
	 * Creates a change.
	 *
	 * @param cdoObject
	 *            the object
	 * @param changeKind
	 *            what the commits did to it
	 */
	public CDOCommitInfoChange(CDOObject cdoObject, Kind changeKind) {
		// Both values are kept as given; null is not refused.
		this.cdoObject = cdoObject;
		this.changeKind = changeKind;
	}

	/**
	 * Returns the object.
	 *
	 * @return the object
	 */
	public CDOObject getCdoObject() {
		return cdoObject;
	}

	/**
	 * Returns what the commits did to the object.
	 *
	 * @return the kind of change
	 */
	public Kind getChangeKind() {
		return changeKind;
	}

	@Override
	public String toString() {
		// The kind comes first, then the object's own text, as in "MODIFIED " followed by the
		// object. A null object prints as "null".
		return changeKind + " " + cdoObject; //$NON-NLS-1$
	}
}
