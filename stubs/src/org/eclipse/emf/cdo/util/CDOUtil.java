/* Stand-in for CDO's CDOUtil (CDO is not served by any registry). */
package org.eclipse.emf.cdo.util;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.ecore.EObject;

/** CDO helpers. */
public final class CDOUtil {

	private CDOUtil() {
	}

	/** Returns the object as a CDO object, or null when it is not held in a repository. */
	public static CDOObject getCDOObject(EObject object) {
		return object instanceof CDOObject ? (CDOObject) object : null;
	}
}
