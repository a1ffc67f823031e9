/* Stand-in for CDO's CDOUtil (CDO is not served by any registry). */
package org.eclipse.emf.cdo.util;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.ecore.EObject;

import stubs.cdo.ObjectWrapper;

/** CDO helpers. */
public final class CDOUtil {

	private CDOUtil() {
	}

	/**
	 * Returns the object as a CDO object: itself when it is one, else a wrapper that answers the CDO
	 * questions (transient when the object is in no repository resource); null for null.
	 */
	public static CDOObject getCDOObject(EObject object) {
		return ObjectWrapper.wrap(object);
	}

	/** Returns the model object behind a CDO object. */
	public static EObject getEObject(EObject object) {
		return ObjectWrapper.unwrap(object);
	}

	/** Tells whether the object is held in a repository resource. */
	public static boolean isCDOObject(EObject object) {
		CDOObject cdoObject = ObjectWrapper.wrap(object);
		return cdoObject != null && cdoObject.cdoView() != null;
	}
}
